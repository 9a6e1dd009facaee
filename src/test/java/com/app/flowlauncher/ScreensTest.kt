/*
 * Robolectric tests drive the home screen, the favourites editor and the premium screen with real
 * clicks and touches. They then check the rows shown, the activities started, the favourites
 * stored, and the toasts and logs produced. Before each test, installApps waits for the app's own
 * load of the all-apps list, installs six launchable packages and overwrites that list, so every
 * test starts from the same six apps. Each test writes its favourites and flags to shared
 * preferences before building the activity it checks, and calls idle() after any click or resume
 * that posts work.
 */
package com.app.flowlauncher

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.app.flowlauncher.favorites.FavoritesActivity
import com.app.flowlauncher.favorites.FavoritesRecyclerAdapter
import com.app.flowlauncher.homeScreen.HomeScreenActivity
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import java.io.File

/**
 * The screen is tall enough that every row is laid out, because row() can only find rows that are
 * laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ScreensTest {
    private val flow = RuntimeEnvironment.getApplication() as Flow
    private val helper = SharedPreferencesHelper(flow)
    private val labels = listOf("Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot")
    /**
     * Both package names are com.example plus the lower-cased label, so Alpha gives
     * com.example.alpha.
     */
    private val apps = labels.map { AppInfoModel("com.example.${it.lowercase()}", "com.example.${it.lowercase()}", it, listTag = "") }

    @Before
    fun installApps() {
        // Waiting lets the background load store its own list first, so that list cannot later
        // replace the one set below.
        await { helper.allAppsList.takeIf { it.isNotEmpty() } }
        apps.forEach { installLaunchableApp(flow, it.activityInfoPackageName!!, it.labelName!!) }
        helper.allAppsList = apps
    }

    /**
     * Runs the tasks that are now due on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: View, id: Int) = view.requireViewById<TextView>(id).text.toString()

    /**
     * Callers commit, which writes at once, before they build the activity.
     */
    private fun prefs() = flow.getSharedPreferences(SharedPreferencesConstants.PREFERENCES_NAME, 0).edit()

    @Test
    fun homeShowsFavouritesWithCachedIconsStartsAppsAndOpensEditor() {
        helper.favoritesApps = apps.take(2)
        val controller = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val home = controller.get()
        val list = home.requireViewById<RecyclerView>(R.id.home_apps_list)
        assertEquals(listOf("Alpha", "Bravo"), (0..1).map { text(row(list, it), R.id.app_name_text_view) })
        assertEquals(View.VISIBLE, row(list, 0).requireViewById<View>(R.id.app_icon).visibility)
        // The expected icon cache file is icons/_ plus the package name's hashCode, plus .png.
        assertTrue(File(flow.cacheDir, "icons/_${"com.example.alpha".hashCode()}.png").isFile)

        // nextStartedActivity consumes the intent, so the next check sees only the start caused by
        // the long click.
        row(list, 1).requireViewById<View>(R.id.app_name_text_view).performClick()
        assertEquals("com.example.bravo", shadowOf(home).nextStartedActivity.component?.packageName)
        row(list, 0).requireViewById<View>(R.id.app_name_text_view).performLongClick()
        assertEquals(FavoritesActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        // After pause, resume and idle, the list must show the new favourites: Delta, Echo and
        // Foxtrot.
        helper.favoritesApps = apps.drop(3)
        controller.pause().resume()
        idle()
        assertEquals(labels.drop(3), (0..2).map { text(row(list, it), R.id.app_name_text_view) })
    }

    @Test
    fun homeShowsNamesOnlyWhenIconsAreHiddenAndEditorWhenNoFavourite() {
        // With icons hidden, the name moves to no_image_app_name_text_view and the icon is
        // INVISIBLE, not GONE.
        prefs().putBoolean(SharedPreferencesConstants.HIDE_APP_ICONS, true).commit()
        helper.favoritesApps = apps.take(1)
        val list = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
            .requireViewById<RecyclerView>(R.id.home_apps_list)
        assertEquals("Alpha", text(row(list, 0), R.id.no_image_app_name_text_view))
        assertEquals(View.INVISIBLE, row(list, 0).requireViewById<View>(R.id.app_icon).visibility)

        // With no favourite, the home screen starts the editor by itself.
        helper.favoritesApps = emptyList()
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        assertEquals(FavoritesActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun editorAddsAndRemovesFavouritesUpToTheLimitAndScrollsBySection() {
        val editor = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val list = editor.requireViewById<RecyclerView>(R.id.favorites_list)
        // The rows are: 0 the header, 1 the description, 2 the ALL APPS label, and the apps from
        // row 3 on.
        assertEquals("Favorites", text(row(list, 0), R.id.header))
        assertEquals(
            "Choose upto 5 apps most useful to you that will remain in home screen.",
            text(row(list, 1), R.id.description_text)
        )
        assertEquals("ALL APPS", text(row(list, 2), R.id.selected_app))
        assertEquals("Alpha", text(row(list, 3), R.id.app_name_text_view))

        (3..8).forEach { row(list, it).performClick(); idle() }
        // All six apps were tapped; the first five were added, and Foxtrot was refused with a
        // toast.
        assertEquals(labels.take(5), helper.favoritesApps.map { it.labelName })
        assertEquals("Only 5 apps allowed", ShadowToast.getTextOfLatestToast())
        fun checkbox(position: Int) =
            shadowOf(row(list, position).requireViewById<ImageView>(R.id.checkbox_icon).drawable).createdFromResId
        assertEquals(R.drawable.ic_check_box_selected, checkbox(3))
        assertEquals(R.drawable.ic_checkbox_unchecked, checkbox(8))

        // Tapping a checked app removes it: Alpha leaves, and Bravo to Echo keep their order.
        row(list, 3).performClick()
        idle()
        assertEquals(labels.subList(1, 5), helper.favoritesApps.map { it.labelName })
        assertEquals(R.drawable.ic_checkbox_unchecked, checkbox(3))

        val scroller = editor.requireViewById<FastScroller>(R.id.fast_scroller)
        val bubble = scroller.getChildAt(0) as TextView
        val time = SystemClock.uptimeMillis()
        // A down touch at the bottom edge gives share 1, so position itemCount − 1, which is the
        // last row, Foxtrot, with the title F.
        scroller.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, scroller.height.toFloat(), 0))
        assertEquals("F", bubble.text.toString())
        assertEquals(android.view.HapticFeedbackConstants.CONFIRM, shadowOf(list).lastHapticFeedbackPerformed())
    }

    @Test
    fun editorAllowsTenWhenTenAreAllowedAndTakesANewList() {
        // Ten are allowed and five are set, so tapping row 8, Foxtrot, adds a sixth.
        prefs().putBoolean(SharedPreferencesConstants.IS_TEN_FAV_ALLOWED, true).commit()
        helper.favoritesApps = apps.take(5)
        val list = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
            .requireViewById<RecyclerView>(R.id.favorites_list)
        assertTrue(text(row(list, 1), R.id.description_text).startsWith("Choose upto 10 apps"))
        row(list, 8).performClick()
        assertEquals(6, helper.favoritesApps.size)

        // A new list of another size replaces the app rows.
        (list.adapter as FavoritesRecyclerAdapter).setAllApps(apps.take(2).toMutableList())
        idle()
        // Three fixed rows plus two apps give five children.
        assertEquals(5, list.childCount)
        assertEquals("Bravo", text(row(list, 4), R.id.app_name_text_view))
    }

    @Test
    fun premiumClosesWhenOwnedOrBoughtAndShowsFollowLinkOnlyWhenSet() {
        // ownedSkus is shared by the whole process; clearing it drops skus bought in earlier
        // tests.
        BillingClient.ownedSkus.clear()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("show_twitter" to false))
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val follow = premium.requireViewById<View>(R.id.follow_me_text)
        assertEquals(View.GONE, follow.visibility)
        // With nothing owned, continue opens a purchase flow and the screen stays open.
        premium.requireViewById<View>(R.id.continue_btn).performClick()
        idle()
        assertFalse(premium.isFinishing)
        // Delivers the sku of the last opened flow as bought to that client's listener; the screen
        // then finishes.
        BillingClient.completePurchase()
        idle()
        assertTrue(premium.isFinishing)

        // This overrides the false set above; the sku bought above stays owned, hence the name
        // owned.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("show_twitter" to true))
        val owned = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        owned.requireViewById<View>(R.id.follow_me_text).performClick()
        // The analytics event is read back from the log under the tag FirebaseAnalytics.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("follow_me") })
        val link = shadowOf(owned).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("twitter.com", link.data?.host)
        // With the sku owned, continue finishes the screen at once.
        owned.requireViewById<View>(R.id.continue_btn).performClick()
        idle()
        assertTrue(owned.isFinishing)
    }
}
