package com.beltatia.platform.api

/** Marks the members that exist for the Unity bindings rather than for games calling the SDK. */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class PlatformBindingApi
