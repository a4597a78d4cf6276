/*
 * Forwards a sign-in failure message to the Unity callback held in
 * GoogleSignInUnityBridge.unityCallback, which is read afresh on each call; with no callback set,
 * the message is dropped.
 */
package com.beltatia.platform_unity.googlesignin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** onFailure adapter for {@code GoogleSignInService.signIn}. */
final class SignInFailureFunction extends Lambda<Unit> implements Function1<String, Unit> {
    public static final SignInFailureFunction INSTANCE = new SignInFailureFunction();

    public SignInFailureFunction() {
        // Arity 1 matches the single message parameter of invoke.
        super(1);
    }

    @Override
    public Unit invoke(String message) {
        IGoogleSignInCallback callback = GoogleSignInUnityBridge.unityCallback;
        if (callback != null) {
            callback.OnSignInFailure(message);
        }
        return Unit.INSTANCE;
    }
}
