/*
 * Stateless helpers shared by the launcher's screens: view blurring, a touch listener for nested
 * scrolling lists, duration parsing, dp conversion, haptics, alphabetic section headers for the
 * app list, usage-stats and calendar permission checks, a DNS-based connectivity probe and
 * app-category mapping. The object holds no mutable state; its two properties, the touch listener
 * and the category icon map, are single instances handed to every caller. Failures in haptics and
 * header computation are sent to Crashlytics and turned into a no-op or an empty string rather
 * than thrown, while the other helpers report failure through their return value or let the
 * exception propagate.
 */
package com.app.flowlauncher.Utils

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Process
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.AppInfoModel
import com.app.flowlauncher.R
import com.app.flowlauncher.allApps.AppCategoryModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale

object Utils {

    /**
     * Snapshots the view's drawing cache into a bitmap, runs a RenderScript Gaussian blur over it,
     * writes the result back into that same bitmap and installs it as the view's background, so
     * the view ends up showing a blurred image of its own content at that moment.
     */
    private fun applyBlurEffect(blurredView: View, context: Context, resources: Resources) {
        blurredView.isDrawingCacheEnabled = true
        blurredView.buildDrawingCache()
        val bm = Bitmap.createBitmap(blurredView.drawingCache)
        val rs = RenderScript.create(context)
        val inputAllocation =
            Allocation.createFromBitmap(rs, bm, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
        // The output allocation reuses the input's type, so the blurred pixels have the same size
        // and format and can be copied straight back into bm.
        val outputAllocation = Allocation.createTyped(rs, inputAllocation.type)
        val scriptIntrinsicBlur =
            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        scriptIntrinsicBlur.setInput(inputAllocation)
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        scriptIntrinsicBlur.setRadius(25f)
        scriptIntrinsicBlur.forEach(outputAllocation)
        outputAllocation.copyTo(bm)
        blurredView.isDrawingCacheEnabled = false
        val background = BitmapDrawable(resources, bm)
        blurredView.background = background
    }

    val mScrollTouchListener: RecyclerView.OnItemTouchListener =
        object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

                when (e.action) {
                    // During a drag, this asks the list's parent not to intercept the rest of the
                    // gesture, so an enclosing scrollable container does not take the scroll away
                    // from the RecyclerView.
                    MotionEvent.ACTION_MOVE -> rv.parent.requestDisallowInterceptTouchEvent(true)
                }
                // Returning false leaves every event with the RecyclerView's own handling; the
                // listener only changes how the parent behaves.
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        }

    /**
     * Converts a duration string such as 'P22DT6H12M13S' to milliseconds.
     *
     * An optional leading '+' or '-' sign is accepted, followed by 'P'. The
     * designators W (weeks), D (days), H (hours), M (minutes) and S (seconds)
     * each follow their value; 'T' is skipped.
     *
     * @param str String similar to 'P22DT6H12M13S'
     * @return The Duration in milliseconds
     * @throws IllegalArgumentException if string is null, empty or not in correct format
     */
    fun RFC2445ToMilliseconds(str: String?): Long {
        if (str.isNullOrEmpty())
            throw IllegalArgumentException("Null or empty RFC string")

        val len = str.length

        var sign: Int
        var i: Int

        // A leading sign is consumed here, and i is left at the index where 'P' must appear.
        when (str[0]) {
            '-' -> {
                sign = -1
                i = 1
            }
            '+' -> {
                sign = 1
                i = 1
            }
            else -> {
                sign = 1
                i = 0
            }
        }

        if (len < i) return 0

        // The post-increment moves i past 'P', which is why the error message reports i - 1.
        if (str[i++] != 'P') {
            throw IllegalArgumentException(
                ("Duration.parse(str='$str') " +
                        "expected 'P' at index=${i - 1}")
            )
        }

        var number = 0
        var weeks = 0
        var days = 0
        var hours = 0
        var minutes = 0
        var seconds = 0

        // A 'T' right after 'P' is skipped before the loop.
        if (str[i] == 'T') {
            i++
        }

        while (i < len) {

            // Digits build a base-10 number until a designator stores it in its field and resets
            // it to 0, so a repeated designator overwrites the earlier value and digits left at
            // the end with no designator are dropped.
            when (val c = str[i++].toInt()) {
                // reset number after each designator (W, D, H, M, S)
                in '0'.toInt()..'9'.toInt() -> number = number * 10 + (c - '0'.toInt())
                'W'.toInt() -> {
                    weeks = number
                    number = 0
                }
                'D'.toInt() -> {
                    days = number
                    number = 0
                }
                'H'.toInt() -> {
                    hours = number
                    number = 0
                }
                'M'.toInt() -> {
                    minutes = number
                    number = 0
                }
                'S'.toInt() -> {
                    seconds = number
                    number = 0
                }
                'T'.toInt() -> {
                }
                else -> throw IllegalArgumentException(
                    ("Duration.parse(str='$str') unexpected char '${c.toChar()}' " +
                            "at index=${i - 1}")
                )
            }
        }

        // For 'P22DT6H12M13S': 22 * 86400 + 6 * 3600 + 12 * 60 + 13 = 1900800 + 21600 + 720 + 13 =
        // 1923133 seconds, which becomes 1923133000 ms below.
        val secondsCount = (weeks * 7 * 24 * 3600 +
                days * 24 * 3600 +
                hours * 3600 +
                minutes * 60 +
                seconds).toLong()

        // The sign from the first character is applied last, so '-P1D' gives -86400000.
        return sign * 1000L * secondsCount
    }

    //Converting dp to px
    fun dpToPx(dp: Float, context: Context): Int {
        val r: Resources = context.resources
        // The result is truncated, not rounded: 16 dp at density 2.75 gives 44, and 10 dp at 1.33
        // gives 13.
        return (dp * r.displayMetrics.density).toInt()
    }

    fun vibrate(view: View) {
        try {
            // Any exception from the haptic call is recorded to Crashlytics and swallowed, so
            // callers never need to guard this.
            view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Returns the section header to show above the app at index in an alphabetically ordered list:
     * an uppercase letter where the first letter changes, "" where it matches the previous entry,
     * and "#" only when index 0 starts with a non-letter. For "apple", "Banana", "bee" the tags
     * are "A", "B", "". A later entry starting with a digit gets "", and any exception also yields
     * "".
     */
    fun getListTag(index: Int, allAppsList: List<AppInfoModel>, currentAppName: String): String {
        return try {
            // The previous name is read from the list, while the current one comes from
            // currentAppName, so the caller must pass the label of the entry at index.
            val last = if (index>0) allAppsList[index - 1].labelName.toString().trim() else ""
            val current = currentAppName.trim()
            if (index == 0) {
                if (current.isNotEmpty() && current.substring(0, 1)
                        .lowercase(Locale.ROOT).single() in('a'..'z')
                ) current.substring(0, 1)
                    .capitalize() else "#"
            } else {
                if (current.isNotEmpty() && last.isNotEmpty() && index > 0) {
                    return if (current.substring(0, 1).lowercase(Locale.ROOT) == last.substring(0, 1)
                            .lowercase(Locale.ROOT)
                    ) ""
                    else {
                        if (current.substring(0, 1).lowercase(Locale.ROOT).single() in
                            ('a'..'z')) {
                            if (current.isNotEmpty() && current.substring(0, 1).lowercase(Locale.ROOT).single() in('a'..'z')) current.substring(0, 1)
                                .capitalize() else "#"
                        } else ""
                    }
                } else ""
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            ""
        }
    }

    fun checkUsagePermission(context: Context): Boolean {
        var granted = false
        var appOpsManager: AppOpsManager? = null
        var mode = 0
        val packageManager = context.packageManager
        try {
            // The app's own uid and package name are looked up so the usage-stats app-op is
            // checked for this app; only MODE_ALLOWED counts as granted, so MODE_DEFAULT or
            // MODE_IGNORED return false, as does a failed package lookup.
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName
            )
            granted = mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return granted
    }

    fun isInternetAvailable(): Boolean {
        return try {
            // This is a blocking DNS lookup: the result is true when the host resolves and false
            // on UnknownHostException.
            val ipAddress = InetAddress.getByName("www.google.com")
            !ipAddress.equals("")
        } catch (e: UnknownHostException) {
            false
        }
    }

    /**
     * Same check as checkUsagePermission, but it takes the uid from the running process and does
     * not catch exceptions.
     */
    fun checkForUsagePermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), context.packageName
        )
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Maps each display category to its drawable; the "" to -1 entry matches the fallback that
     * mappedName returns. "Most used" has an icon here but is never produced by mappedName.
     */
    val categoryToIconMap = hashMapOf(
        "Productivity" to R.drawable.target,
        "Health" to R.drawable.run,
        "Finance" to R.drawable.money,
        "Social" to R.drawable.social,
        "News" to R.drawable.news,
        "Music" to R.drawable.music,
        "Games" to R.drawable.games,
        "Most used" to R.drawable.arrow_clockwise,
        "" to -1
    )

    /**
     * Groups raw category names into the display categories, each paired with a fixed number (2 to
     * 8) and its icon. The else branch uses contains, so "GAME_PUZZLE" maps to Games with 8, and
     * anything else becomes "" with -1 for both numbers.
     */
    fun mappedName(category: String): AppCategoryModel {
        return when (category) {
            "COMMUNICATION", "SOCIAL" -> AppCategoryModel("Social", 3, R.drawable.social)
            "HEALTH_AND_FITNESS", "SPORTS" -> AppCategoryModel("Health", 5, R.drawable.run)
            "PRODUCTIVITY", "TOOLS" -> AppCategoryModel("Productivity", 2, R.drawable.target)
            "FINANCE" -> AppCategoryModel("Finance", 4, R.drawable.money)
            "MUSIC_AND_AUDIO", "VIDEO_PLAYERS" -> AppCategoryModel("Music", 6, R.drawable.music)
            "NEWS_AND_MAGAZINES" -> AppCategoryModel("News", 7, R.drawable.news)
            else -> if(category.contains("GAME_")) AppCategoryModel("Games", 8, R.drawable.games) else AppCategoryModel("", -1, -1)
        }
    }

    fun checkCalenderPermission(context: Context) : Boolean {
        // This is a runtime permission check for READ_CALENDAR; it does not request the
        // permission.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }

}
