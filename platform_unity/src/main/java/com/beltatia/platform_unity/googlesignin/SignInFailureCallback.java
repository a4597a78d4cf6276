/*
 * Forwards a sign-in failure message from the service to GoogleSignInUnityBridge.unityCallback,
 * which is read when the failure arrives. If that callback is null, the message is dropped.
 */
package com.beltatia.platform_unity.googlesignin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SignInFailureCallback extends Lambda implements Function1 {
    public static final SignInFailureCallback INSTANCE = new SignInFailureCallback();

    public SignInFailureCallback() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        invoke((String) value);
        return Unit.INSTANCE;
    }

    public final void invoke(String error) {
        IGoogleSignInCallback callback = GoogleSignInUnityBridge.unityCallback;
        if (callback != null) {
            callback.OnSignInFailure(error);
        }
    }
}
