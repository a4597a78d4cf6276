package adsmanager.core.debug

/**
 * Enum representing the loading state of an ad
 */
enum class AdLoadState {
  /**
   * FAILED is separate from NOT_LOADED, so a failed load stays distinguishable.
   */
  NOT_LOADED, LOADING, LOADED, FAILED
}
