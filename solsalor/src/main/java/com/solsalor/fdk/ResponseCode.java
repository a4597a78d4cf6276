package com.solsalor.fdk;

/** The code of a failed Flexion request; the codes come from the Flexion services. */
public enum ResponseCode {
}
