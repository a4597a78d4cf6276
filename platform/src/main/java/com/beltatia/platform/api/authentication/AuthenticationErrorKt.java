/*
 * Reads and writes the origin and status held by each of the three AuthenticationError subtypes:
 * account creation, account authentication and account switch. Each function tests the runtime
 * subtype with instanceof in that fixed order, casts, and calls the subtype's own accessor. These
 * functions keep no state of their own, since the value lives on the error object. Getters and
 * setters treat an unmatched error differently: getters throw, setters do nothing, so callers must
 * handle an unmatched error for each kind separately.
 */
package com.beltatia.platform.api.authentication;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.services.authentication.AuthenticationAnswerOrigin;
import com.beltatia.platform.services.authentication.AuthenticationStatus;

public final class AuthenticationErrorKt {
   /**
    * An error that is none of the three subtypes throws NoWhenBranchMatchedException. A new subtype
    * must be added here or its origin is never read.
    */
   public static final AuthenticationAnswerOrigin getOrigin(AuthenticationError error) {
      AuthenticationAnswerOrigin origin;
      if (error instanceof AuthenticationError.AccountCreationError) {
         origin = ((AuthenticationError.AccountCreationError)error).getOrigin$platform_release();
      } else if (error instanceof AuthenticationError.AccountAuthenticationError) {
         origin = ((AuthenticationError.AccountAuthenticationError)error).getOrigin$platform_release();
      } else {
         if (!(error instanceof AuthenticationError.AccountSwitchError)) {
            throw new NoWhenBranchMatchedException();
         }

         origin = ((AuthenticationError.AccountSwitchError)error).getOrigin$platform_release();
      }

      return origin;
   }

   /**
    * Uses the same dispatch as getOrigin. A null error fails every instanceof check and also ends
    * in NoWhenBranchMatchedException rather than returning null.
    */
   public static final AuthenticationStatus getStatus(AuthenticationError error) {
      AuthenticationStatus status;
      if (error instanceof AuthenticationError.AccountCreationError) {
         status = ((AuthenticationError.AccountCreationError)error).getStatus$platform_release();
      } else if (error instanceof AuthenticationError.AccountAuthenticationError) {
         status = ((AuthenticationError.AccountAuthenticationError)error).getStatus$platform_release();
      } else {
         if (!(error instanceof AuthenticationError.AccountSwitchError)) {
            throw new NoWhenBranchMatchedException();
         }

         status = ((AuthenticationError.AccountSwitchError)error).getStatus$platform_release();
      }

      return status;
   }

   /**
    * Unlike the getters, an error matching none of the three subtypes, null included, passes
    * through with no exception, so the origin is simply not stored anywhere.
    */
   public static final void setOrigin(AuthenticationError error, AuthenticationAnswerOrigin origin) {
      if (error instanceof AuthenticationError.AccountCreationError) {
         ((AuthenticationError.AccountCreationError)error).setOrigin$platform_release(origin);
      } else if (error instanceof AuthenticationError.AccountAuthenticationError) {
         ((AuthenticationError.AccountAuthenticationError)error).setOrigin$platform_release(origin);
      } else {
         if (error instanceof AuthenticationError.AccountSwitchError) {
            ((AuthenticationError.AccountSwitchError)error).setOrigin$platform_release(origin);
         }

      }
   }

   /**
    * Works like setOrigin: only the three known subtypes take the new status, and any other value
    * makes this call a no-op.
    */
   public static final void setStatus(AuthenticationError error, AuthenticationStatus status) {
      if (error instanceof AuthenticationError.AccountCreationError) {
         ((AuthenticationError.AccountCreationError)error).setStatus$platform_release(status);
      } else if (error instanceof AuthenticationError.AccountAuthenticationError) {
         ((AuthenticationError.AccountAuthenticationError)error).setStatus$platform_release(status);
      } else {
         if (error instanceof AuthenticationError.AccountSwitchError) {
            ((AuthenticationError.AccountSwitchError)error).setStatus$platform_release(status);
         }

      }
   }
}
