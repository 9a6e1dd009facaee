/*
 * Stand-in for Google Play Billing, which is not served here. Its store lives in this process and
 * answers unpaid: nothing is owned, and a purchase flow stays open without a purchase. Only a
 * test's own call changes that: adding to ownedSkus, or completePurchase().
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.util.Log

class BillingResult(val responseCode: Int)

class Purchase(val skus: List<String>)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

class BillingFlowParams private constructor(val sku: String) {
    class Builder {
        private var sku = ""

        fun setSku(sku: String) = apply { this.sku = sku }

        fun build() = BillingFlowParams(sku)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(checkNotNull(listener) { "Please provide a valid listener" })
    }

    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        // Becomes ready at once and reports OK synchronously; the real client binds to the Google
        // Play service and answers later.
        isReady = true
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    private fun result() = BillingResult(if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    fun queryPurchasesAsync(skuType: String, responseListener: PurchasesResponseListener) {
        // Answers synchronously and ignores skuType; the real query answers asynchronously, by
        // type.
        val owned = if (isReady) ownedSkus.map { Purchase(listOf(it)) } else emptyList()
        responseListener.onQueryPurchasesResponse(result(), owned)
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Shows no purchase screen, unlike the real call; the flow stays open until
        // completePurchase.
        if (isReady) {
            Log.i(TAG, "purchase flow of ${params.sku} opened by ${activity.localClassName}")
            openFlow = this to params.sku
        }
        return result()
    }

    companion object {
        private const val TAG = "BillingStandIn"

        /** The skus owned: none, unless a test adds them. */
        val ownedSkus = mutableSetOf<String>()

        private var openFlow: Pair<BillingClient, String>? = null

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** For tests only: the purchase flow opened last ends with its sku bought. */
        fun completePurchase() {
            val (client, sku) = openFlow ?: return
            openFlow = null
            ownedSkus += sku
            client.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(Purchase(listOf(sku))))
        }
    }
}
