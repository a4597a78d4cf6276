package com.beltatia.platform.services.purchases.google

/**
 * Thrown when a buy names a product that the store has not loaded.
 */
class ProductNotAvailableException : Exception()
