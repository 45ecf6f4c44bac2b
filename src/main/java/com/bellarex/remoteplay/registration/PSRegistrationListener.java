package com.bellarex.remoteplay.registration;

/**
 * Callback for pairing results. Exactly which of these methods fires depends on the handler
 * implementation.
 */
public interface PSRegistrationListener {

    /**
     * Called when the registration to a specific PlayStation was successful
     * @param settings the settings that were created
     */
    void onPSRegistration(final PSRegistrationModel settings);

    /**
     * Called when the registration of a specific PlayStation failed
     * @param errorCode the error code
     * @param error the error message
     */
    void onPSRegistrationError(final int errorCode, final String error);

    /**
     * Called when the PS console does not seem to be answering.
     * @param host the console host
     * @param psnAccountId the account id
     */
    void onPSNotAnswering(final String host, final long psnAccountId);
}
