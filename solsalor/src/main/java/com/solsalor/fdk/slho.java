package com.solsalor.fdk;

/**
 * The kit's checked exception, declared by the store URL lookups that go through the channel info.
 */
public class slho extends Exception {
    public slho(String message) {
        super(message);
    }
}
