/*
 * Checked exception that carries a flavor string next to the usual message and cause. Each of its
 * four constructors mirrors an Exception constructor and also stores that string, which callers
 * read back through getUnsupportedBuildFlavor.
 */
package de.pelrivo.webapp.library.utils;

public class UnsupportedBuildFlavorException extends Exception {


    /**
     * Set once by whichever constructor runs and never reassigned; it holds null if the caller
     * passed null.
     */
    private String unsupportedBuildFlavor;

    public String getUnsupportedBuildFlavor() {
        return unsupportedBuildFlavor;
    }

    public UnsupportedBuildFlavorException(String unsupportedBuildFlavor) {
        super();
        this.unsupportedBuildFlavor = unsupportedBuildFlavor;
    }

    public UnsupportedBuildFlavorException(String message, String unsupportedBuildFlavor) {
        super(message);
        this.unsupportedBuildFlavor = unsupportedBuildFlavor;
    }

    public UnsupportedBuildFlavorException(String message, Throwable cause,
                                           String unsupportedBuildFlavor) {
        super(message, cause);
        this.unsupportedBuildFlavor = unsupportedBuildFlavor;

    }

    public UnsupportedBuildFlavorException(Throwable cause, String unsupportedBuildFlavor) {
        super(cause);
        this.unsupportedBuildFlavor = unsupportedBuildFlavor;
    }
}
