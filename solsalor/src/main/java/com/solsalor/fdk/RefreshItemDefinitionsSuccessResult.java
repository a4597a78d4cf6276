package com.solsalor.fdk;

/** The success result that the Flexion billing service hands to a RefreshItemDefinitions request. */
public class RefreshItemDefinitionsSuccessResult {
}
