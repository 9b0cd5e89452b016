/*
 * Static helpers that ignore their BonusSystem argument and return fixed values: two storage-key
 * strings, -1 for both the id and the timestamp, and a clearEvents that does nothing.
 */
package app.bonus;

import de.pelrivo.webapp.library.interfaces.bonus.system.BonusSystem;

public abstract class BonusSystemKeys {

    public static String getEventsStorageKey(BonusSystem bonusSystem) {
        return "bonus-events-data";
    }

    public static String getChatStorageKey(BonusSystem bonusSystem) {
        return "chatLK";
    }

    public static long getDefaultId(BonusSystem bonusSystem) {
        return -1;
    }

    public static long getFallbackTimestamp(BonusSystem bonusSystem) {
        return -1;
    }

    public static void clearEvents(BonusSystem bonusSystem) {

    }

}
