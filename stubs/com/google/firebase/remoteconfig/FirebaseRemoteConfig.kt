/*
 * Stand-in for Firebase Remote Config, which is not served here. No server sets any value, so a
 * key reads as its in-app default (setDefaultsAsync), or as false when it has none.
 */
package com.google.firebase.remoteconfig

import android.util.Log

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, Any>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        this.defaults.putAll(defaults)
    }

    fun getBoolean(key: String): Boolean {
        // Reads defaults only, never fetched values; a missing key gives false, as in the real
        // SDK.
        val value = defaults[key] as? Boolean ?: false
        Log.i("FirebaseRemoteConfig", "$key: $value")
        return value
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
