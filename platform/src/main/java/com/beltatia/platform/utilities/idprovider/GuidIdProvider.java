/*
 * Hands out identifiers as random UUID strings, one fresh call per generateId request.
 */
package com.beltatia.platform.utilities.idprovider;

import java.util.UUID;

public final class GuidIdProvider implements IdProvider {

    public GuidIdProvider() {
    }
    
    @Override
    public String generateId() {
        return UUID.randomUUID().toString();
    }
}
