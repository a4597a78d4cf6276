package com.beltatia.platform.api.networking

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.services.networking.NetworkingAttemptObserver

/**
 * Both send overloads end in the callback; the second also takes a NetworkingAttemptObserver.
 */
interface Networking {
  /**
   * Performs the Networking request.
   *
   * @see [NetworkingRequest]
   * @see [NetworkingRequest.options]
   * */
  fun send(request: NetworkingRequest, callback: (NetworkingCallback) -> Unit)

  /** Adds a header to the platform headers. */
  @PlatformBindingApi
  fun setPlatformHeader(name: String, value: String)

  /** Remove a header added with [setPlatformHeader]. */
  @PlatformBindingApi
  fun removePlatformHeader(name: String)

  /** Adds a list of headers to the platform headers. */
  @PlatformBindingApi
  @JvmSynthetic
  fun setPlatformHeader(headers: List<NetworkingHeader>, replace: Boolean = false)

  /**
   * One value per header name, as kept by setPlatformHeader and removePlatformHeader. Requests get
   * these only when enablePlatformHeaders is set.
   */
  @PlatformBindingApi
  val platformHeaders: Map<String, String>

  /**
   * Performs the networking request.
   *
   * @see [send]
   * @see [NetworkingRequest]
   * @see [NetworkingRequest.options]
   * @see [NetworkingAttemptObserver]
   * */
  @PlatformBindingApi
  fun send(
    request: NetworkingRequest,
    observer: NetworkingAttemptObserver,
    callback: (NetworkingCallback) -> Unit
  )
}
