/*
 * Gives each activity built on it its injected fields and the analytics handle it logs through.
 */
package com.app.flowlauncher

import android.os.Bundle

import androidx.activity.ComponentActivity

import com.google.firebase.analytics.FirebaseAnalytics

import dagger.android.AndroidInjection

/**
 * The activities' base: injects them, then holds the analytics they log to.
 */
open class BaseActivity : ComponentActivity() {
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the @Inject fields are already set when a subclass's own
        // onCreate continues after its super call.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }
}
