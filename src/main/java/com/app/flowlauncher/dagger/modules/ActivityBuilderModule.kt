/*
 * Has Dagger generate an injector for each listed activity, which AndroidInjection.inject in
 * BaseActivity looks up at runtime. An unlisted activity throws at that call.
 */
package com.app.flowlauncher.dagger.modules

import com.app.flowlauncher.PremiumActivity
import com.app.flowlauncher.favorites.FavoritesActivity
import com.app.flowlauncher.homeScreen.HomeScreenActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * One injector for each activity on BaseActivity.
 */
@Module
abstract class ActivityBuilderModule {
    @ContributesAndroidInjector
    abstract fun homeScreenActivity(): HomeScreenActivity

    @ContributesAndroidInjector
    abstract fun favoritesActivity(): FavoritesActivity

    @ContributesAndroidInjector
    abstract fun premiumActivity(): PremiumActivity
}
