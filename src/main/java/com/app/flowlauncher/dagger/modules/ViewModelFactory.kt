/*
 * Lets ViewModelProvider create view models from Dagger providers. The Provider is only asked when
 * create runs, so each call builds a fresh instance, and ViewModelProvider's store keeps one per
 * owner.
 */
package com.app.flowlauncher.dagger.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.app.flowlauncher.billing.BillingViewModel

import javax.inject.Inject
import javax.inject.Provider

/**
 * Hands out the app's view models, each made by Dagger.
 */
class ViewModelFactory @Inject constructor(
    private val billingViewModel: Provider<BillingViewModel>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // Any class other than BillingViewModel throws.
        BillingViewModel::class.java -> modelClass.cast(billingViewModel.get())!!
        else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
    }
}
