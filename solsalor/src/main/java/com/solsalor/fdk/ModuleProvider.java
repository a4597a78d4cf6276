package com.solsalor.fdk;

import android.content.Context;

/** Creates (or reuses) one of the Flexion service modules. */
public interface ModuleProvider<T> {
    T create(Context context);
}
