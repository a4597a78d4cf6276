/*
 * Forwards a successful sign-in's Google id and ID token to GoogleSignInUnityBridge.unityCallback,
 * which is read when the result arrives. Nothing happens if that callback is null.
 */
package com.beltatia.platform_unity.googlesignin;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SignInSuccessCallback extends Lambda implements Function2 {
    public static final SignInSuccessCallback INSTANCE = new SignInSuccessCallback();

    public SignInSuccessCallback() {
        super(2);
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Both arguments are cast to String and passed on in the order (googleId, idToken).
        invoke((String) first, (String) second);
        return Unit.INSTANCE;
    }

    public final void invoke(String googleId, String idToken) {
        IGoogleSignInCallback callback = GoogleSignInUnityBridge.unityCallback;
        if (callback != null) {
            callback.OnSignInSuccess(googleId, idToken);
        }
    }
}
