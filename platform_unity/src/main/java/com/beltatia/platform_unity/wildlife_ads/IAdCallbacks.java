/*
 * Declares two callback shapes for a single ad request: one reporting an ad's details, and one
 * reporting whether displaying that ad succeeded or failed.
 */
package com.beltatia.platform_unity.wildlife_ads;

/**
 * Callbacks for single ad requests made through the Unity bridge.
 */
public interface IAdCallbacks {

    interface AdInfoCallback {
        void onCallback(
                String adUnitId, int adType, double revenue, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription);
    }

    interface DisplayedCallback {
        /**
         * Takes the same nine ad fields as onSuccess, in the same order, followed by the error
         * code and message.
         */
        void onError(
                String adUnitId, int adType, double revenue, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription,
                int errorCode, String errorMessage);

        void onSuccess(
                String adUnitId, int adType, double revenue, int posId, String networkName,
                String version, String creativeId, String requestId, String adDescription);
    }
}
