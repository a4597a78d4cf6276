package adsmanager.core.mediation.aps;

import adsmanager.core.configuration.MediationId;

/**
 * Names the mediation SDK an APS bid is served through and the matching APS network.
 */
public interface IApsMediationBinding {

    /** The SDK the APS bid is served through. */
    MediationId getMediation();

    /** The APS network wired to that SDK. */
    ApsNetwork getApsNetwork();
}
