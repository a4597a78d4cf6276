/*
 * Supplies a custom player id on request. The base class and EMPTY always answer null, while a
 * provider made by reading asks the given function for an Identification on every call and answers
 * that player's account id, with an empty id turned into null.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.identification.Identification;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;


public class CustomPlayerIdProvider {
    
    public String onCustomPlayerIdRequested() {
        return null;
    }

    public static final Companion Companion = new Companion(null);

    public static final CustomPlayerIdProvider EMPTY = new CustomPlayerIdProvider();

    public static final CustomPlayerIdProvider reading(Function0 identification) {
        return Companion.reading(identification);
    }

    public static final class Companion {

        private Companion() {

        }
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final CustomPlayerIdProvider reading(final Function0 identification) {
            // The getClass call makes a null function fail here with NullPointerException, not
            // later inside onCustomPlayerIdRequested.
            identification.getClass();
            return new CustomPlayerIdProvider() {
                @Override
                public String onCustomPlayerIdRequested() {
                    // The function is invoked on each request rather than once, so a later change
                    // to the player's identification is seen by the next call.
                    String id = ((Identification) identification.invoke()).getPlayer().getAccountId();
                    return id.length() == 0 ? null : id;
                }
            };
        }
    }
}
