/*
 * Supplies an unscoped SharedPreferencesHelper, built anew for each injection from the bound
 * Application.
 */
package com.app.flowlauncher.dagger.modules

import android.app.Application

import com.app.flowlauncher.SharedPreferencesHelper

import dagger.Module
import dagger.Provides

@Module
class AppModule {
    @Provides
    fun sharedPreferencesHelper(application: Application): SharedPreferencesHelper =
        SharedPreferencesHelper(application)
}
