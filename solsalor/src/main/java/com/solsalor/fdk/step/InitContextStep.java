/*
 * Init chain step: takes the Context, then asks for the success handler.
 */
package com.solsalor.fdk.step;

import android.content.Context;

public interface InitContextStep {
    InitSuccessStep context(Context context);
}
