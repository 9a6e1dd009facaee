/*
 * Declares the app-wide Dagger graph that injects Flow and, through the Android injection modules,
 * the activities listed in ActivityBuilderModule. Its builder binds the Application, which
 * AppModule and the view models receive.
 */
package com.app.flowlauncher.dagger

import android.app.Application

import com.app.flowlauncher.Flow
import com.app.flowlauncher.dagger.modules.ActivityBuilderModule
import com.app.flowlauncher.dagger.modules.AppModule

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, ActivityBuilderModule::class, AppModule::class])
interface ApplicationComponent : AndroidInjector<Flow> {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): ApplicationComponent
    }
}
