package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.PlatformBindingApi;

/**
 * Canonical purchase error codes.
 */
@PlatformBindingApi
public final class CanonicalPurchaseErrorCodes {
    /**
     * Each code's value equals its constant name. purchaseBuyErrorOf uses these constants as
     * switch case labels, so they must stay compile-time String constants. Changing a value
     * changes which wire codes callers match.
     */
    public static final CanonicalPurchaseErrorCodes INSTANCE = new CanonicalPurchaseErrorCodes();
    
    // Initialization & Setup Errors
    
    /** Services are already initialized */
    public static final String ALREADY_INITIALIZED = "ALREADY_INITIALIZED";
    
    /** Service configuration is invalid */
    public static final String INVALID_CONFIG = "INVALID_CONFIG";
    
    /** Failed to initialize purchases services */
    public static final String FAILED_TO_INITIALIZE = "FAILED_TO_INITIALIZE";
    
    /** Purchases services not initialized */
    public static final String NOT_INITIALIZED = "NOT_INITIALIZED";
    
    /** Failed to retrieve products from store */
    public static final String PRODUCTS_RETRIEVAL_FAILED = "PRODUCTS_RETRIEVAL_FAILED";
    
    // Purchase Initiation Errors
    
    /** User canceled the purchase */
    public static final String USER_CANCELED = "USER_CANCELED";
    
    /** Product not loaded or available */
    public static final String PRODUCT_NOT_LOADED = "PRODUCT_NOT_LOADED";
    
    /** Generic payment failure */
    public static final String PAYMENT_FAILED = "PAYMENT_FAILED";
    
    /** Failed to request checkout URL */
    public static final String CHECKOUT_URL_REQUEST_FAILED = "CHECKOUT_URL_REQUEST_FAILED";
    
    /** Purchase is pending */
    public static final String PURCHASE_PENDING = "PURCHASE_PENDING";
    
    /** Purchase restoration failed */
    public static final String PURCHASE_RESTORE_FAILED = "PURCHASE_RESTORE_FAILED";
    
    // Verification Errors
    
    /** Receipt validation failed */
    public static final String RECEIPT_VALIDATION_FAILED = "RECEIPT_VALIDATION_FAILED";
    
    /** Invalid receipt data */
    public static final String INVALID_RECEIPT = "INVALID_RECEIPT";
    
    // Internal Runtime Errors
    
    /** Operation already in progress */
    public static final String PURCHASE_IN_PROGRESS = "PURCHASE_IN_PROGRESS";
    
    /**
     * The constructor is private, so INSTANCE is the only object. PURCHASE_IN_PROGRESS has no case
     * in either mapping, so it never comes out of getWireCode.
     */
    private CanonicalPurchaseErrorCodes() {}
}
