package com.beltatia.platform_unity.ageassurance;

/**
 * Callback interface Unity implements to receive the outcome of an age-signals request.
 */
public interface IAgeAssuranceCallback {
    /**
     * Invoked when age signals were successfully resolved.
     *
     * @param ageLower Lower boundary of the age range, or `-1` if unknown.
     * @param ageUpper Upper boundary of the age range, or `-1` if unknown.
     * @param verificationStatus Verification status as an integer value.
     */
    void OnRequestAgeSignalsSuccess(int ageLower, int ageUpper, int verificationStatus);

    /**
     * Invoked when age signals could not be resolved.
     *
     * @param errorCode Error code.
     * @param errorDescription Human-readable error description.
     */
    void OnRequestAgeSignalsFailure(int errorCode, String errorDescription);
}
