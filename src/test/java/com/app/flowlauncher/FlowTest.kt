/*
 * Checks the first launch of the Flow application under Robolectric with lazy application loading,
 * so apps can be installed on the system context before Flow exists. It waits for the saved list,
 * then checks sort order, list tags, the default widget slots, that a second onCreate keeps saved
 * widgets, and that a package-added receiver is registered.
 */
package com.app.flowlauncher

import android.app.ActivityThread
import android.content.Intent
import android.net.Uri

import com.app.flowlauncher.widgets.WidgetModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class FlowTest {
    @Test
    fun firstLaunchSavesAppsSortedAndTaggedAndSeedsWidgetsOnce() {
        val system = (RuntimeEnvironment.getActivityThread() as ActivityThread).systemContext
        installLaunchableApp(system, "com.example.banana", "banana")
        installLaunchableApp(system, "com.example.apple", "apple")
        installLaunchableApp(system, "com.example.nine", "9gag")
        installLaunchableApp(system, "com.example.avocado", "Avocado")

        // Under lazy loading, reading the application here is what first creates Flow, after the
        // four installs.
        val flow = RuntimeEnvironment.getApplication() as Flow
        val helper = SharedPreferencesHelper(flow)
        val saved = await { helper.allAppsList.takeIf { it.isNotEmpty() } }

        // Labels sort ignoring case, with the digit-led label ahead of the letters.
        assertEquals(
            listOf("9gag", "apple", "Avocado", "banana", "Flow Launcher"),
            saved.map { it.labelName }
        )
        // The digit-led label gets "#", the first label of each letter gets that letter, and a
        // following label with the same letter gets an empty tag, as Avocado does after apple.
        assertEquals(listOf("#", "A", "", "B", "F"), saved.map { it.listTag })
        assertEquals(listOf(-1, -2, -3), helper.getSelectedAppWidgetsSync().map { it.appWidgetId })

        helper.updateWidgetList(listOf(WidgetModel(7)))
        flow.onCreate()
        // A second onCreate must keep the saved slot 7 rather than reseed -1, -2, -3.
        assertEquals(listOf(7), helper.getSelectedAppWidgetsSync().map { it.appWidgetId })

        assertTrue(shadowOf(flow).hasReceiverForIntent(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))))
    }
}
