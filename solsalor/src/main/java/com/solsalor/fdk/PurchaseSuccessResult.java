package com.solsalor.fdk;

/** The success result that the Flexion billing service hands to a Purchase request. */
public class PurchaseSuccessResult {
}
