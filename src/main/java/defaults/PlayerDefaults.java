package defaults;

import com.pelrivo.media.library.service.abstraction.KonsolePlayer;

/**
 * Default behaviour of {@link KonsolePlayer} methods that implementations forward to.
 */
public abstract class PlayerDefaults {

    /**
     * The no-argument play: plays as soon as the player is ready.
     */
    public static void play(KonsolePlayer player) {
        // Every no-argument play forwarded here ends up in play(true).
        player.play(true);
    }
}
