package com.beltatia.platform.services.purchases;

/**
 * An immutable pair of a product id and a source string, each set once in the constructor and read
 * through a getter. Neither value is checked for null.
 */
public final class RequestInfo {
    private final String productId;
    private final String source;

    public RequestInfo(String productId, String source) {
        this.productId = productId;
        this.source = source;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getSource() {
        return this.source;
    }

}
