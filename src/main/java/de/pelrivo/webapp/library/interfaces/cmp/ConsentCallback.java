package de.pelrivo.webapp.library.interfaces.cmp;

/**
 * Usercentrics consent related interface.
 */
public interface ConsentCallback {

    /**
     * Consent callback tag.
     */
    String CONSENT_TAG = "Usercentrics-Consent";

    /**
     * Return callback with json consent data
     * @param consentType user consent interest
     * @param consentPayload "The CMP Session id"
     */
    void onConsentsCallback(String consentType, String consentPayload);

    /**
     * Returns the 1+X Usercentrics consent for one plus X tracker.
     * @param consent boolean value.
     */
    void on1PlusXConsent(boolean consent);

    /**
     * Returns the Quantyoo Usercentrics consent for Quantyoo analytics tracker.
     * @param consent boolean value.
     */
    void onQuantyooConsent(boolean consent);

    /**
     * Returns Firebase Analytics User centric consent status.
     * @param consent user consent status.
     */
    @Deprecated
    void onFirebaseConsent(boolean consent);

    /**
     * Returns the ADEX Usercentrics consent for ADEX tracker.
     * @param consent user consent status.
     */
    void onAdexConsent(boolean consent);

    /**
     * Returns the Matomo Usercentrics consent for Matomo.
     * @param consent user consent status.
     */
    void onMatomoConsent(boolean consent);

    /**
     * Returns the Adswizz Usercentrics consent for Adswizz.
     */
    void onAdswizzConsent(boolean consent);

    /**
     * Return QuantumCast's consent status
     * @param consent consent status
     */
    void onQuantumCastConsent(boolean consent);
}
