/*
 * Wraps a billing client for in-app products and reports results through LiveData. An owner's
 * lifecycle opens and closes the connection through billingLifecycleObserver. canPurchase asks for
 * owned in-app purchases and posts whether the sku is absent from them, and buyPremium launches
 * the flow for the sku in the last answer. Completed purchases reach onPurchasesUpdated and are
 * posted one at a time.
 */
package com.app.flowlauncher.billing

import android.app.Activity
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import javax.inject.Inject

class BillingViewModel @Inject constructor(application: Application) :
    AndroidViewModel(application), PurchasesUpdatedListener {

    /**
     * Built with this view model as its listener, so every purchase result comes back to
     * onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(application).setListener(this).build()

    /** (can it be bought, sku): false when the sku is owned already. */
    val canPurchaseSku = MutableLiveData<Pair<Boolean, String>>()

    /** Each purchase completed. */
    val purchaseSuccess = MutableLiveData<Purchase>()

    /** Keeps billing connected while its owner lives. */
    val billingLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {}

                override fun onBillingServiceDisconnected() {}
            })
        }

        override fun onDestroy(owner: LifecycleOwner) {
            billingClient.endConnection()
        }
    }

    fun canPurchase(sku: String) {
        // postValue works from whatever thread the callback arrives on. The sku travels in the
        // pair so buyPremium can read it later.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases ->
            canPurchaseSku.postValue(Pair(purchases.none { sku in it.skus }, sku))
        }
    }

    /** Starts the purchase flow of the sku last asked about with canPurchase. */
    fun buyPremium(activity: Activity) {
        // Returns without launching until an answer from canPurchase has been delivered to value.
        val sku = canPurchaseSku.value?.second ?: return
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Any other response code posts nothing.
            purchases?.forEach { purchaseSuccess.postValue(it) }
        }
    }
}
