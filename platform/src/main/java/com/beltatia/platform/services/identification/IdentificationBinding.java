/*
 * Adapts the public Identification interface to the native IdentificationImpl for binding callers,
 * turning its typed outcomes into Outcome values that carry plain messages.
 */
package com.beltatia.platform.services.identification;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.identification.Player;

import kotlin.Unit;

@PlatformBindingApi
public final class IdentificationBinding {
   public static final IdentificationBinding INSTANCE = new IdentificationBinding();

   private IdentificationBinding() {
   }

   public final Outcome setPlayer(Identification identification, Player player) {   
      Object obj = null;
      if(identification instanceof IdentificationImpl) {
    	  obj = (IdentificationImpl)identification;
      }

      // Any other Identification implementation is rejected with a failure rather than a cast
      // error.
      if(obj==null) {
    	  return (Outcome)(new Outcome.Failure("The identification is not the native service."));
      }
      Outcome outcome  = ((IdentificationImpl) obj).setPlayer(player);
      
      if(outcome instanceof Outcome.Success) {
    	  // The success payload is dropped, and callers receive only Unit.
    	  return (Outcome) (new Outcome.Success(Unit.INSTANCE));
      } else {
    	  if(outcome instanceof Outcome.Failure) {
    		  // The failure's error is cast to IdentityPersistFailure, and only its message is
    		  // passed on.
    		  return (Outcome) (new Outcome.Failure(((IdentityPersistFailure) ((Outcome.Failure)outcome).getError()).getMessage()));
    	  } else {
    		  // Reached only for an outcome that is neither Success nor Failure, including null.
    		  throw new NoWhenBranchMatchedException();
    	  }
    	  
      }
   }

   public final void clear(Identification identification) {
	   Object obj = identification;
       // Non-native identifications are ignored without any error.
       if (obj instanceof IdentificationImpl) {
           ((IdentificationImpl)obj).clear();
       }
   }
}
