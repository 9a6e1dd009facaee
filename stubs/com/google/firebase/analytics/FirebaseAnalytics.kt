/*
 * Stand-in for Firebase Analytics, which is not served here: each event is written to the log
 * under the tag FirebaseAnalytics, and sent nowhere.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        // Only logs; the real SDK sends events to Google Analytics.
        Log.i("FirebaseAnalytics", "$name $params")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
