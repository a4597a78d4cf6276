package com.solsalor.fdk;

/** The success result that the Flexion billing service hands to a QueryIncompletePurchases request. */
public class QueryIncompletePurchasesSuccessResult {
}
