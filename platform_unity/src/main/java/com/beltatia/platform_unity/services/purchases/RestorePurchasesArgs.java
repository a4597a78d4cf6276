package com.beltatia.platform_unity.services.purchases;

import java.util.List;

/**
 * The type of the purchases restored returned to the game. It is sent inside a Json by the
 * [UnityPurchasesListener] when calling the method [onPurchasesRestoreFinished] of the
 * TFGBillingManagerBinding.
 */
public final class RestorePurchasesArgs {
   /**
    * ErrorCode is NO_ERROR_CODE (-1) whenever Success is true, and the store error code otherwise.
    */
   private final int ErrorCode;
   private final List<RestoredPurchase> RestoredPurchases;
   private final boolean Success;

   /**
    * The argument order differs from the field order, so check the positions when calling.
    */
   public RestorePurchasesArgs(boolean Success, List<RestoredPurchase> RestoredPurchases, int ErrorCode) {
      super();
      this.Success = Success;
      this.RestoredPurchases = RestoredPurchases;
      this.ErrorCode = ErrorCode;
   }

   public final int getErrorCode() {
      return this.ErrorCode;
   }

   public final List<RestoredPurchase> getRestoredPurchases() {
      return this.RestoredPurchases;
   }

   public final boolean getSuccess() {
      return this.Success;
   }
}
