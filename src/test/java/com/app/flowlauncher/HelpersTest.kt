/*
 * Robolectric tests of launcher helpers: the icon cache, list tags, duration parsing, dp
 * conversion, permission checks, the network check, store category mapping, the scroll touch
 * listener and the label comparator. Every test starts only after Flow's first launch has saved a
 * non-empty app list.
 */
package com.app.flowlauncher

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.Utils.IconsHandler.IconsHandler
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.allApps.AllAppsProvider

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val flow = RuntimeEnvironment.getApplication() as Flow
    private val helper = SharedPreferencesHelper(flow)

    /**
     * Both package fields are com.example. followed by the lowercased label, so Alpha gives
     * com.example.alpha.
     */
    private fun app(label: String) = AppInfoModel("com.example.${label.lowercase()}", "com.example.${label.lowercase()}", label)

    @Before
    fun waitForFirstLaunch() {
        await { helper.allAppsList.takeIf { it.isNotEmpty() } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun iconCacheIsClearedAndLoadedAgainAndUnknownPackageCachesNothing() {
        installLaunchableApp(flow, "com.example.alpha", "Alpha")
        helper.allAppsList = listOf(app("Alpha"))
        // The cache path is icons/_ plus the String hashCode of the package name, with .png, under
        // the cache directory.
        val icon = File(flow.cacheDir, "icons/_${"com.example.alpha".hashCode()}.png")
        IconsHandler(flow).getDrawableIconForPackage("com.example.alpha")
        // Masked to the default shape, a circle: the corner is clear, the middle is the icon.
        val bitmap = BitmapFactory.decodeFile(icon.path)
        assertEquals(listOf(Color.TRANSPARENT, Color.BLUE), listOf(bitmap.getPixel(0, 0), bitmap.getPixel(96, 96)))

        // Overwritten with text so the await below can tell when the refresh has written a real
        // image again.
        icon.writeText("stale")
        AllAppsProvider(flow.packageManager, flow).refreshIconsCache()
        await { icon.takeIf { it.isFile && it.readText() != "stale" } }

        // An unknown package throws NameNotFoundException and leaves no cache file behind.
        assertThrows(PackageManager.NameNotFoundException::class.java) {
            IconsHandler(flow).getDrawableIconForPackage("com.example.unknown")
        }
        assertFalse(File(flow.cacheDir, "icons/_${"com.example.unknown".hashCode()}.png").exists())
    }

    @Test
    fun listTagsAreComputedAgainFromSavedOrder() {
        // Every tag starts as "?", so updateListTag must rewrite each one from the list order.
        helper.allAppsList = listOf("apple", "Avocado", "banana").map { app(it).copy(listTag = "?") }
        AllAppsProvider(flow.packageManager, flow).updateListTag()
        assertEquals(listOf("A", "", "B"), helper.allAppsList.map { it.listTag })
        // An index past the list gives an empty tag rather than throwing.
        assertEquals("", Utils.getListTag(5, emptyList(), "cherry"))
    }

    @Test
    fun durationsParseToMillisecondsAndBadOnesThrow() {
        // 22 days, 6 hours, 12 minutes and 13 seconds add up to 1900800 + 21600 + 720 + 13 =
        // 1923133 seconds.
        assertEquals(1923133000L, Utils.RFC2445ToMilliseconds("P22DT6H12M13S"))
        // A leading minus negates the result; one week is 604800 seconds.
        assertEquals(-604800000L, Utils.RFC2445ToMilliseconds("-P1W"))
        // An empty string, a missing P prefix and a year unit are all rejected.
        listOf("", "X1D", "P1Y").forEach {
            assertThrows(IllegalArgumentException::class.java) { Utils.RFC2445ToMilliseconds(it) }
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dpToPxTruncatesAtScreenDensity() {
        // hdpi is 1.5 times base density, so 5 dp is 7.5 px, truncated to 7.
        assertEquals(7, Utils.dpToPx(5f, flow))
    }

    @Test
    fun permissionChecksAreTrueOnlyWhenGranted() {
        fun usageAccess(mode: Int): List<Boolean> {
            // Robolectric gives the package a uid of its own, apart from the process's.
            listOf(Process.myUid(), flow.applicationInfo.uid).forEach {
                shadowOf(flow.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, it, flow.packageName, mode)
            }
            return listOf(Utils.checkUsagePermission(flow), Utils.checkForUsagePermission(flow))
        }
        // MODE_DEFAULT counts as not granted for both checks.
        assertEquals(listOf(false, false), usageAccess(AppOpsManager.MODE_DEFAULT))
        assertEquals(listOf(true, true), usageAccess(AppOpsManager.MODE_ALLOWED))
        assertFalse(Utils.checkCalenderPermission(flow))
        shadowOf(flow).grantPermissions(Manifest.permission.READ_CALENDAR)
        assertTrue(Utils.checkCalenderPermission(flow))
    }

    @Test
    fun internetIsUnavailableWhereNamesDoNotResolve() {
        assertFalse(Utils.isInternetAvailable())
    }

    @Test
    fun unknownStoreCategoryMapsToBlank() {
        assertEquals("", Utils.mappedName("EDUCATION").name)
    }

    @Test
    fun scrollTouchListenerKeepsDragInTheList() {
        var disallowed = false
        // Records the last value the parent is asked to set, whether the listener asks it directly
        // or the list passes the request up.
        val parent = object : FrameLayout(flow) {
            override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                disallowed = disallowIntercept
            }
        }
        val list = RecyclerView(flow).also { parent.addView(it) }
        val time = SystemClock.uptimeMillis()
        // A down event is not intercepted and leaves the parent free to intercept.
        assertFalse(Utils.mScrollTouchListener.onInterceptTouchEvent(list, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0)))
        assertFalse(disallowed)
        // A move of 9 px is still not intercepted by the listener, but the parent is told to stop
        // intercepting, so the drag stays with the list.
        assertFalse(Utils.mScrollTouchListener.onInterceptTouchEvent(list, MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0f, 9f, 0)))
        assertTrue(disallowed)
    }

    @Test
    fun comparatorOrdersByLabelIgnoringCase() {
        val infos = listOf("banana", "Apple", "cherry").map { ResolveInfo().apply { nonLocalizedLabel = it } }
        val sorted = infos.sortedWith(RetreiveAllAppsComparator<ResolveInfo>(flow.packageManager))
        // Apple sorts before banana only if case is ignored.
        assertEquals(listOf("Apple", "banana", "cherry"), sorted.map { it.nonLocalizedLabel })
    }
}
