package de.pelrivo.webapp.library.utils;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects two quick taps made with exactly two fingers; feed it every touch event (an event fed
 * twice, as MainActivity does from dispatchTouchEvent and onTouchEvent, counts once).
 */
public abstract class TwoFingerDoubleTapDetector {

    /**
     * Limits both how long each tap may last and the gap between the two taps.
     */
    private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private boolean inGesture;
    private long gestureStart;
    private int maxPointers;
    // end time of the previous two finger tap, 0 when there is none
    private long lastTapEnd;

    /**
     * @return true on the event that completes a two finger double tap
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inGesture = true;
                gestureStart = event.getEventTime();
                maxPointers = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // getPointerCount includes the new pointer, so the second finger gives 2; a third
                // finger makes the gesture fail the check on up.
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;

            case MotionEvent.ACTION_UP:
                // A second delivery of the same up finds inGesture false and is ignored; this is
                // what makes an event fed twice count once.
                if (!inGesture) {
                    break;
                }
                inGesture = false;

                // Example: with a 300 ms timeout, a tap held 350 ms, or one made with three
                // fingers, resets the sequence.
                if (maxPointers != 2 || event.getEventTime() - gestureStart > TIMEOUT) {
                    lastTapEnd = 0;
                    break;
                }

                // The gap is measured from the first tap's lift to the second tap's first touch.
                if (lastTapEnd != 0 && gestureStart - lastTapEnd <= TIMEOUT) {
                    // Cleared so that a third tap starts a new pair.
                    lastTapEnd = 0;
                    onTwoFingerDoubleTap();
                    return true;
                }

                lastTapEnd = event.getEventTime();
                break;

            case MotionEvent.ACTION_CANCEL:
                inGesture = false;
                lastTapEnd = 0;
                break;
        }

        return false;
    }

    public abstract void onTwoFingerDoubleTap();
}
