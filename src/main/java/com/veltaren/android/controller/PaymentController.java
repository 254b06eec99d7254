package com.veltaren.android.controller;

import android.content.Context;

import stubs.Billing;

/**
 * Settles purchases with the store's in-app billing.
 */
public class PaymentController {
  private final Context context;

  public PaymentController(Context context) {
    this.context = context;
  }

  /**
   * Consumes the purchase, so that it can be bought again; throws when the store refuses.
   */
  public void consume(String paymentType, String purchaseToken) {
    int response = Billing.consumePurchase(context.getPackageName(), purchaseToken);
    // Any code but RESULT_OK throws, and the message carries the payment type and the store's
    // code.
    if (response != Billing.RESULT_OK) {
      throw new IllegalStateException("The store refused to consume the " + paymentType
          + " purchase (response " + response + ")");
    }
  }
}
