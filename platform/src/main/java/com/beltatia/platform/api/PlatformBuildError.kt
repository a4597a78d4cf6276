package com.beltatia.platform.api

sealed class PlatformBuildError : PlatformError {
    /**
     * No default message exists here; every variant must supply its own.
     */
    abstract override val message: String

    /**
     * Every variant names a service, so no build error is left without one.
     */
    abstract val service: PlatformService

    /**
     * Represents an error in the platform build that has a specific service associated with it.
     *
     * @property service The service associated with the error.
     * @property message A message describing the error.
     */
    data class InvalidConfig(
        override val service: PlatformService,
        override val message: String
    ) : PlatformBuildError()

    data class AlreadyInitialized(
        override val service: PlatformService,
        override val message: String
    ) : PlatformBuildError()

    data class FailedToInitialize(
        override val service: PlatformService,
        override val message: String
    ) : PlatformBuildError()

    data class PersistFailed(
        override val service: PlatformService,
        override val message: String
    ) : PlatformBuildError()
}
