/*
 * Forwards a successful sign-in's Google ID and ID token to the Unity callback in
 * GoogleSignInUnityBridge.unityCallback, which is read on each call; nothing happens when no
 * callback is set.
 */
package com.beltatia.platform_unity.googlesignin;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/** onSuccess adapter for {@code GoogleSignInService.signIn}. */
final class SignInSuccessFunction extends Lambda<Unit> implements Function2<String, String, Unit> {
    public static final SignInSuccessFunction INSTANCE = new SignInSuccessFunction();

    public SignInSuccessFunction() {
        // Arity 2 matches the two parameters of invoke.
        super(2);
    }

    @Override
    public Unit invoke(String googleId, String idToken) {
        IGoogleSignInCallback callback = GoogleSignInUnityBridge.unityCallback;
        if (callback != null) {
            callback.OnSignInSuccess(googleId, idToken);
        }
        return Unit.INSTANCE;
    }
}
