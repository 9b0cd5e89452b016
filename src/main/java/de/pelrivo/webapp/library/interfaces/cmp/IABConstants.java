package de.pelrivo.webapp.library.interfaces.cmp;

/**
 * The IAB Vendor IDs mentioned inside the usercentrics dashboard of the project.
 */
public interface IABConstants {

    /**
     * IAB vendor ID for 1+X, as listed in the Usercentrics dashboard. It must match the dashboard
     * value, or this vendor's consent is never found.
     */
    int VENDOR_1PLUSX_AG = 92;

    int VENDOR_QUANTYOO = 880;

    /**
     * IAB vendor ID for ADEX. Changing it without changing the dashboard separates this tracker
     * from its consent.
     */
    int VENDOR_ADEX = 44;

    int VENDOR_ADSWIZZ = 507;

    /**
     * IAB vendor ID for QuantumCast, read alongside the other vendor IDs when consents are
     * resolved.
     */
    int VENDOR_QUANTUM_CAST = 990;
}
