package com.solsalor.fdk.step;

/** The last step of every builder chain: runs the request. */
public interface StartStep {
    void start();
}
