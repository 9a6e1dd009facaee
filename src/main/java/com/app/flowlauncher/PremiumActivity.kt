/*
 * Shows the premium purchase screen and drives it through BillingViewModel. onCreate inflates the
 * layout and gets the view model from the injected factory. It then attaches the view model's
 * billing observer to this activity's lifecycle. The continue button asks whether the hide-icons
 * product can be bought. That answer either starts the purchase or closes the screen, and a
 * successful purchase also closes it. The follow link is shown only when a remote config flag is
 * true.
 */
package com.app.flowlauncher

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.app.flowlauncher.allApps.AnalyticsConstants
import com.app.flowlauncher.billing.BillingViewModel
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.ActivityPremiumBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import javax.inject.Inject

class PremiumActivity : BaseActivity() {
    private lateinit var binding: ActivityPremiumBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: BillingViewModel

    private val SHOW_TWITTER: String = "show_twitter"

    private fun checkForFollowBtn(): Boolean {
        // Any exception from remote config is recorded to Crashlytics and treated as false, so the
        // follow link stays hidden.
        return try {
            FirebaseRemoteConfig.getInstance().getBoolean(SHOW_TWITTER)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, viewModelFactory).get(BillingViewModel::class.java)
        lifecycle.addObserver(viewModel.billingLifecycleObserver)
        binding.followMeText.visibility = if (checkForFollowBtn()) View.VISIBLE else View.GONE

        binding.continueBtn.setOnClickListener {
            viewModel.canPurchase("hide_icons_billing")
        }
        binding.followMeText.setOnClickListener {
            firebaseAnalytics.logEvent(
                AnalyticsConstants.Events.FOLLOW_ME,
                bundleOf(
                    Pair(
                        AnalyticsConstants.Properties.CLICKED,
                        AnalyticsConstants.Properties.TRUE
                    )
                )
            )
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_dev")))
        }
        viewModel.canPurchaseSku.observe(this) {
            // Only the first element of the emitted pair is read: true launches the purchase flow
            // from this activity, and false backs out of the screen.
            if (it.first) {
                viewModel.buyPremium(this)
            } else onBackPressed()
        }
        viewModel.purchaseSuccess.observe(this) {
            // The emitted value is ignored; any emission closes the screen.
            onBackPressed()
        }
    }
}
