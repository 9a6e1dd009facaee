/*
 * Drives the package receiver and category lookup against a local HTTP server that serves
 * store-style detail pages, with its address set in the flow.store.url property. Broadcasts are
 * sent through the application, and the main looper is idled so receivers run. Saved lists are
 * polled with await because their updates finish later. One test uses a latch to overlap two
 * category lookups.
 */
package com.app.flowlauncher

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper


import com.app.flowlauncher.allApps.AllAppsProvider
import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PackageAndCategoryTest {
    private val flow = RuntimeEnvironment.getApplication() as Flow
    private val helper = SharedPreferencesHelper(flow)

    // Holds back the puzzle's page until the test counts it down.
    private var puzzlePageHeld = CountDownLatch(0)

    // Serves store details pages on this machine: com.example.puzzle is a GAME_PUZZLE,
    // com.example.tools is TOOLS, any other package's page has no category.
    private val store = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/details") { exchange ->
            val id = exchange.requestURI.query.substringAfter("id=").substringBefore("&")
            if (id == "com.example.puzzle") puzzlePageHeld.await(10, TimeUnit.SECONDS)
            val category = mapOf("com.example.puzzle" to "GAME_PUZZLE", "com.example.tools" to "TOOLS")[id]
            val json = (if (category != null) "\"applicationCategory\":\"$category\"," else "") +
                "\"operatingSystem\":\"ANDROID\",\"description\":\"${"An app. ".repeat(20)}\""
            val page = "<html><body><script type=\"application/ld+json\">{$json}</script></body></html>"
            // A length of 0 sends a chunked body of any size, ended when the stream closes.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(page.toByteArray()) }
        }
        start()
    }

    @Before
    fun pointStoreHere() {
        // The server was bound to port 0, so the system chose a free port, which is read back
        // here.
        System.setProperty("flow.store.url", "http://127.0.0.1:${store.address.port}/details")
        // Waits for first-launch saving to finish so its writes do not overlap the test's own.
        await { helper.allAppsList.takeIf { it.isNotEmpty() } }
    }

    @After
    fun stopStore() {
        System.clearProperty("flow.store.url")
        store.stop(0)
    }

    private fun broadcast(action: String, uri: String) {
        flow.sendBroadcast(Intent(action, Uri.parse(uri)))
        // Idling the main looper delivers the broadcast to registered receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun savedLabels() = helper.allAppsList.map { it.labelName }

    @Test
    fun installedAppJoinsInOrderOnceWithCategoryAndRemovedAppLeavesListAndFavourites() {
        installLaunchableApp(flow, "com.example.puzzle", "Puzzle")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.example.puzzle")
        await { savedLabels().takeIf { "Puzzle" in it } }
        // Adding the same package again must not duplicate Puzzle, which the two-label assertion
        // below checks.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.example.puzzle")
        // Puzzle's page gives GAME_PUZZLE, which is saved as Games.
        val puzzle = await { helper.allAppsList.firstOrNull { it.category == "Games" } }
        assertEquals(listOf("Flow Launcher", "Puzzle"), savedLabels())
        assertEquals("com.example.puzzle", puzzle.activityInfoPackageName)

        helper.favoritesApps = helper.allAppsList
        shadowOf(flow.packageManager).apply {
            removeActivity(ComponentName("com.example.puzzle", "com.example.puzzle.MainActivity"))
            removePackage("com.example.puzzle")
        }
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "package:com.example.puzzle")
        // The saved list is written before the favourites.
        val favorites = await { helper.favoritesApps.takeIf { it.size == 1 } }
        assertEquals(listOf("Flow Launcher"), favorites.map { it.labelName })
        assertEquals(listOf("Flow Launcher"), savedLabels())
    }

    @Test
    fun appInstalledWhileAnotherAppsCategoryLoadsStaysWithBothCategories() {
        // With the latch at one, Puzzle's page waits for countDown, so the Tools install overlaps
        // that lookup.
        puzzlePageHeld = CountDownLatch(1)
        installLaunchableApp(flow, "com.example.puzzle", "Puzzle")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.example.puzzle")
        await { savedLabels().takeIf { "Puzzle" in it } }
        installLaunchableApp(flow, "com.example.tools", "Tools")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.example.tools")
        await { savedLabels().takeIf { "Tools" in it } }
        puzzlePageHeld.countDown()
        val categories = await { helper.allAppsList.map { it.category }.takeIf { "Productivity" in it && "Games" in it } }
        // Neither lookup's write may drop the other's category; the first app keeps an empty one.
        assertEquals(listOf("", "Games", "Productivity"), categories)
    }

    @Test
    fun mediaMountedRebuildsListWhenCountsDiffer() {
        installLaunchableApp(flow, "com.example.tools", "Tools")
        // Installing without a package broadcast leaves the saved list one app short, which the
        // media broadcast detects.
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "file:///sdcard")
        await { savedLabels().takeIf { it == listOf("Flow Launcher", "Tools") } }
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("apps_inconsistency") })
    }

    @Test
    fun categoryOfStorePageIsSavedOnAppAndInCategorySet() {
        val provider = AllAppsProvider(flow.packageManager, flow)
        val apps = helper.allAppsList
        // The TOOLS page sets the first saved app's category to Productivity.
        provider.getCategory("com.example.tools", apps[0], apps)
        // The app is saved before the category set.
        val categories = await { helper.savedAppCategories.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Productivity"), categories.map { it.name })
        assertEquals("Productivity", helper.allAppsList[0].category)

        // A page without applicationCategory changes nothing and is recorded.
        ShadowLog.clear()
        provider.getCategory("com.example.other", apps[0], apps)
        // Waiting on the Crashlytics log line ensures the second lookup has finished before the
        // unchanged state is checked.
        await { ShadowLog.getLogsForTag("FirebaseCrashlytics").firstOrNull() }
        assertEquals("Productivity", helper.allAppsList[0].category)
        assertEquals(1, helper.savedAppCategories.size)
    }
}
