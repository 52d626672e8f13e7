/*
 * Shared base for billing controllers: it keeps the observer set, the two support statuses and the
 * configuration, and converts transaction fields to and from their stored form through Security,
 * using a salt taken from that configuration. setConfiguration must be called before any
 * conversion, because getSalt reads the configuration on every call. Without a salt, each
 * converter does nothing, returns null or reports failure. The list form of the reverse conversion
 * filters as it goes, so callers receive only transactions that came back with an order id.
 */
package com.renrolin.billing;

import android.content.Context;

import com.renrolin.billing.utils.IConfiguration;
import com.renrolin.billing.utils.Logger;
import com.renrolin.billing.utils.Security;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractBillingController implements IBillingController {
    private static final String LOG_TAG = "AbstractBillingController";

    protected Context context;
    protected IConfiguration configuration = null;

    /* IBillingController implementation */
    protected Set<IBillingObserver> observers = new CopyOnWriteArraySet<>();
    /**
     * Both statuses start as UNKNOWN and this class never assigns them, so subclasses own every
     * update.
     */
    protected BillingStatus billingStatus = BillingStatus.UNKNOWN;
    protected BillingStatus subscriptionStatus = BillingStatus.UNKNOWN;

    protected AbstractBillingController(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerObserver(IBillingObserver observer) {
        // Null is rejected with false; otherwise false means the observer was already registered.
        if (observer != null) {
            return this.observers.add(observer);
        }
        return false;
    }

    @Override
    public boolean unregisterObserver(IBillingObserver observer) {
        return observers.remove(observer);
    }

    @Override
    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration;
    }



    /**
     * Each transaction is converted in place, and only those for which the single-transaction form
     * returned true are kept. With no salt every entry fails, so a list of three yields an empty
     * list while the input list keeps all its entries.
     */
    protected List<Transaction> unobfuscate(Context context, List<Transaction> transactionsList) {
        List<Transaction> result = new ArrayList<>();
        for (Transaction tx : transactionsList) {
            if (unobfuscate(context, tx)) {
                result.add(tx);
            }
        }
        return result;
    }

    /**
     * Without a salt the transaction is left untouched; otherwise the order id, SKU, developer
     * payload, token and signed data are replaced, while the package name, signature and purchase
     * time stay as they were.
     */
    protected void obfuscate(Context context, Transaction transaction) {
        byte[] salt = getSalt();
        if (salt == null) {
            return;
        }

        transaction.mOrderId = Security.obfuscate(context, salt, transaction.mOrderId);
        transaction.mSku = Security.obfuscate(context, salt, transaction.mSku);
        transaction.mDeveloperPayload = Security.obfuscate(context, salt, transaction.mDeveloperPayload);
        transaction.mToken = Security.obfuscate(context, salt, transaction.mToken);
        transaction.mSignedData = Security.obfuscate(context, salt, transaction.mSignedData);
    }

    /**
     * Returns null, not the input, when no salt is configured.
     */
    protected String obfuscate(Context context, String data) {
        byte[] salt = getSalt();
        if (salt == null) {
            return null;
        }

        return Security.obfuscate(context, salt, data);
    }

    /**
     * Reverses the conversion on the same five fields. Success is judged only by the order id
     * being non-null afterwards. Returning false for a missing salt leaves the transaction
     * unchanged.
     */
    protected boolean unobfuscate(Context context, Transaction transaction) {
        byte[] salt = getSalt();
        if (salt == null) {
            return false;
        }

        transaction.mOrderId = Security.unobfuscate(context, salt, transaction.mOrderId);
        transaction.mSku = Security.unobfuscate(context, salt, transaction.mSku);
        transaction.mDeveloperPayload = Security.unobfuscate(context, salt, transaction.mDeveloperPayload);
        transaction.mToken = Security.unobfuscate(context, salt, transaction.mToken);
        transaction.mSignedData = Security.unobfuscate(context, salt, transaction.mSignedData);

        return transaction.mOrderId != null;
    }

    /**
     * Logs a warning on each call that finds no salt, whether the configuration is missing or
     * returns null.
     */
    protected byte[] getSalt() {
        byte[] salt = null;
        if (null != configuration) {
            salt = configuration.getObfuscationSalt();
        }

        if (null == salt) {
            Logger.w(LOG_TAG, "Can't (un)obfuscate purchases without salt");
        }

        return salt;
    }
}
