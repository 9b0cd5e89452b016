/*
 * Static hooks for starting, stopping, attaching and creating Compose snapshot observers. Every
 * one of them ignores its arguments and has no side effects.
 */
package snapshot.tooling;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.tooling.SnapshotInstanceObservers;
import androidx.compose.runtime.snapshots.tooling.SnapshotObserver;

import java.util.Set;

// No-op observer hooks.
public abstract class SnapshotObserverUtils {
    public static void startObserving(SnapshotObserver observer, Snapshot referentialSnapshot, Set observers) {
    }

    public static void stopObserving(SnapshotObserver observer, Snapshot referentialSnapshot) {
    }

    public static void attachInstanceObservers(SnapshotObserver observer, Snapshot referentialSnapshot, Snapshot previousSnapshot, SnapshotInstanceObservers observers) {
    }

    /**
     * Always returns null, so callers get no SnapshotInstanceObservers object back.
     */
    public static SnapshotInstanceObservers createInstanceObservers(SnapshotObserver observer, Snapshot settledSnapshot, boolean ignoreExiting) {
        return null;
    }
}
