/*
 * Supplies a shaped icon for each installed package and caches the results as PNG files in an
 * "icons" folder under the app's cache dir. getDrawableIconForPackage first tries the cached file,
 * otherwise loads the app icon from PackageManager, masks it to the shape read from preferences,
 * and writes it back. The shape is read once in init, so cached files keep any earlier shape until
 * cacheClear removes them.
 */
package com.app.flowlauncher.Utils.IconsHandler

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.app.flowlauncher.SharedPreferencesHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class IconsHandler(private val ctx: Context) {
    private val pm: PackageManager
    private val iconShape: Int

    // Falls back to the unmasked drawable if masking fails or yields nothing
    private fun applyIconMask(ctx: Context, drawable: Drawable): Drawable {
        var drawable: Drawable = drawable
        try {
            drawable = IconUtils.applyIconMaskShape(ctx, drawable, iconShape, true, Color.WHITE)!!
        } catch (ignored: Exception) {
        }
        return drawable
    }

    private fun cacheGetDrawable(key: String): Drawable? {
        // Returns null both when no file exists and when decoding fails, so the caller rebuilds
        // the icon either way.
        if (!isDrawableInCache(key)) return null
        try {
            val fileInputStream = FileInputStream(cacheGetFileName(key))
            val bitmap = BitmapFactory.decodeStream(fileInputStream)
            val drawable = BitmapDrawable(ctx.resources, bitmap)
            fileInputStream.close()
            return drawable
        } catch (e: Exception) {
            Log.e("FLOWWW", "Unable to get drawable from cache $e")
        }
        return null
    }

    private fun cacheGetFileName(key: String): File {
        // The name uses the key's hashCode, which can be negative, giving names such as
        // "_-42.png".
        return File(iconsCacheDir, "_" + key.hashCode() + ".png")
    }

    private fun clearOldCache() {
        // Clean cache dir
        val oldCacheDir = File(ctx.cacheDir, "icons")
        // Only runs while no "icons" directory exists yet, and then removes only plain files at
        // the top of the cache dir, leaving subfolders alone.
        if (!oldCacheDir.isDirectory) {
            val cacheFiles = ctx.cacheDir.listFiles()
            if (cacheFiles != null) for (f in cacheFiles) if (f.isFile) f.delete()
        }
    }

    private val iconsCacheDir: File
        get() {
            val cacheDir = File(ctx.cacheDir, "icons")
            // Recreated on every access if missing; a failed mkdir throws, which cacheClear
            // catches but the icon lookup path lets propagate.
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdir()) {
                    throw IllegalStateException("failed to create path ${cacheDir.path}")
                }
            }
            return cacheDir
        }

    private fun isDrawableInCache(key: String): Boolean {
        return cacheGetFileName(key).isFile
    }

    private fun storeDrawable(drawableFile: File, drawable: Drawable) {
        // Drawables of any other type are returned uncached, so they are rebuilt on every lookup.
        if (drawable is BitmapDrawable) {
            try {
                FileOutputStream(drawableFile).use { fileOutputStream ->
                    drawable.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                    fileOutputStream.flush()
                }
            } catch (e: Exception) {
                Log.e("FLOWWW", "Unable to store drawable in cache $e")
            }
        }
    }

    fun cacheClear() {
        try {
            clearOldCache()
            val cacheDir = iconsCacheDir
            val cacheFiles = cacheDir.listFiles()
            // Each file that cannot be deleted is reported separately rather than stopping the
            // loop.
            if (cacheFiles != null) for (cacheFile in cacheFiles) if (!cacheFile.delete()) {
                FirebaseCrashlytics.getInstance().recordException(Throwable("Failed to delete icon cache"))
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getDrawableIconForPackage(packageName: String): Drawable {
        var drawable = cacheGetDrawable(packageName)
        if (drawable != null) return drawable
        // Throws NameNotFoundException for a package that is not installed, before anything is
        // cached.
        val defaultIcon = pm.getApplicationIcon(packageName)
        drawable = applyIconMask(ctx, defaultIcon)
        storeDrawable(cacheGetFileName(packageName), drawable)
        return drawable
    }

    init {
        pm = ctx.packageManager
        val sharedPrefs = SharedPreferencesHelper(ctx)
        iconShape = sharedPrefs.iconShape
    }
}
