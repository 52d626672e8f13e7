package com.elravo.giservices.billing;

/** The answer of the validation server about one purchase. */
public interface GIPayPurchaseValidatorListener
{
    void OnPurchaseValidated();

    void OnPurchaseDuplicate();

    void OnPurchaseFailedToValidate(GIPaymentFailReason reason);
}
