package com.beltatia.platform.api.purchases

/** The errors a buy can end with. */
public sealed interface PurchaseBuyError : PurchaseError

/** The errors a restore can end with. */
public sealed interface PurchaseRestoreError : PurchaseError

/** The errors a products request can end with. */
public sealed interface ProductsRequestError : PurchaseError

/** The errors an initialization can end with. */
public sealed interface PurchasesInitializationError : PurchaseError
