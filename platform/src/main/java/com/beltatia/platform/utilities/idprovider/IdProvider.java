package com.beltatia.platform.utilities.idprovider;

/** Generates new unique identifiers. */
public interface IdProvider {
    /** Returns a new unique identifier. */
    String generateId();
}
