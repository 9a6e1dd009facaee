/*
 * Stand-in for Firebase Crashlytics, which is not served here: each exception recorded is written
 * to the log under the tag FirebaseCrashlytics, and sent nowhere.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        // Only logs; the real SDK uploads it as a non-fatal report.
        Log.w("FirebaseCrashlytics", "recorded", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
