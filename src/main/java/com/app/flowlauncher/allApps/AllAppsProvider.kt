/*
 * Keeps a list of launchable apps saved in shared preferences in step with what the package
 * manager reports, and fills in each app's store category and icon cache in the background. A full
 * rebuild queries every launcher activity, sorts by lowercase label, gives each entry a list tag
 * from its position, saves the list, then starts one store-page lookup per app and an icon
 * preload. Single-package changes arrive through updateNewlyInstalledApp, which adds or removes
 * just that entry. refreshPackageCache and getCategory change the saved list inside a lock on the
 * class object; retrieveAndSaveAllApps and updateListTag write it without that lock.
 */
package com.app.flowlauncher.allApps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.util.Log

import com.app.flowlauncher.AppInfoModel
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.IconsHandler.IconsHandler
import com.app.flowlauncher.Utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class AllAppsProvider(
    private var packageManager: PackageManager,
    private var context: Context
) {
    /**
     * Every method launches onto this one scope, so the work runs on the IO dispatcher, off the
     * caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + Job())

    /**
     * Asks IconsHandler for each app's drawable by activity package name and discards the result.
     * The first exception ends the loop, so apps after it are not loaded.
     */
    private fun preloadAllIcons(allAppsList: List<AppInfoModel>) {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                allAppsList.forEach {
                    IconsHandler(context).getDrawableIconForPackage(it.activityInfoPackageName.toString())
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Chooses between adding and removing by whether the package still has a launcher activity.
     * For example, a newly installed package with a launcher activity that is not yet saved is
     * appended, the list is re-sorted and saved, and its category lookup starts.
     */
    private fun refreshPackageCache(packageName: String) {
        coroutineScope.launch(Dispatchers.IO) {
            // Installs and removals read, change and write the saved list one at a time, so
            // that no write carries a list read before another one was saved.
            synchronized(AllAppsProvider::class.java) {
                val sharedPreferencesHelper = SharedPreferencesHelper(context)

                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val appList = packageManager.queryIntentActivities(intent, 0)
                val allAppsList: MutableList<AppInfoModel> = sharedPreferencesHelper.allAppsList.toMutableList()

                // Sorting here makes the index passed to getListTag the app's position in the full
                // alphabetical order of launcher activities.
                val finalApps: List<ResolveInfo> = appList.sortedBy { it.loadLabel(packageManager).toString().lowercase() }

                val appAvailable = finalApps.any {
                    it.activityInfo.packageName == packageName ||
                            it.activityInfo.applicationInfo.packageName == packageName
                }

                if (appAvailable) {
                    // if already added don't add again in cached list
                    val installedAppsExist = allAppsList.any {
                        it.activityInfoPackageName == packageName ||
                                it.applicationInfoPackageName == packageName
                    }
                    // Returning leaves the lock and the coroutine without writing anything, so a
                    // repeated install event does not create a duplicate entry.
                    if (installedAppsExist) return@launch

                    val summary =
                        finalApps.firstOrNull {
                            it.activityInfo.packageName == packageName ||
                                    it.activityInfo.applicationInfo.packageName == packageName
                        }

                    // summary is found because appAvailable used the same test. The tag is
                    // computed against the list as it stood before this app was added.
                    allAppsList.add(
                        AppInfoModel(
                            summary?.activityInfo?.packageName,
                            summary?.activityInfo?.applicationInfo?.packageName,
                            summary?.loadLabel(packageManager).toString(),
                            listTag = Utils.getListTag(
                                finalApps.indexOf(summary),
                                allAppsList,
                                summary?.loadLabel(packageManager).toString()
                            )
                        )
                    )

                    // Re-sorting after the append keeps the saved list in label order; entries
                    // with a null label sort first.
                    val sortedAllAppsList = allAppsList.sortedBy { it.labelName?.lowercase() }
                    sharedPreferencesHelper.allAppsList = sortedAllAppsList

                    // The lookup matches on activity package name only. getCategory runs in its
                    // own coroutine, and its save takes the same lock, so it cannot interleave
                    // with this block.
                    val updatedAppInfoModel = sortedAllAppsList.firstOrNull { it.activityInfoPackageName == packageName }
                    updatedAppInfoModel?.let { getCategory(packageName, it, sortedAllAppsList) }
                } else {
                    // if the package is still on the device, keep it in the cached list
                    val installedAppsExist = finalApps.any {
                        it.activityInfo.packageName == packageName ||
                                it.activityInfo.applicationInfo.packageName == packageName
                    }
                    if (installedAppsExist) return@launch

                    // Check if package removed from device, then remove it from all apps list and fav apps list
                    if (allAppsList.any { it.activityInfoPackageName == packageName || it.applicationInfoPackageName == packageName }) {
                        // Every entry matching either name is removed, including duplicates.
                        allAppsList.removeIf {
                            it.activityInfoPackageName == packageName || it.applicationInfoPackageName == packageName
                        }

                        val sortedAllAppsList = allAppsList.sortedBy { it.labelName?.lowercase() }
                        sharedPreferencesHelper.allAppsList = sortedAllAppsList

                        // Favourites are cleared only when the app was present in the saved list.
                        sharedPreferencesHelper.deleteFavApps(packageName)
                    }
                }
            }
        }
    }

    /**
     * Only the counts are compared. For example, 40 launcher activities against 39 saved entries
     * logs the event and rebuilds everything, while equal counts made up of different apps go
     * unnoticed.
     */
    fun checkAppsCacheDataInconsistency() {
        try {
            coroutineScope.launch(Dispatchers.IO) {
                val sharedPreferencesHelper = SharedPreferencesHelper(context)

                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val appList = packageManager.queryIntentActivities(intent, 0)
                val allAppsList: MutableList<AppInfoModel> =
                    sharedPreferencesHelper.allAppsList.toMutableList()

                if (appList.size != allAppsList.size) {
                    FirebaseAnalytics.getInstance(context).logEvent(AnalyticsConstants.Events.APPS_INCONSISTENCY, Bundle())
                    retrieveAndSaveAllApps()
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Fetches the store page and reads the category from embedded data. For example, text starting
     * with applicationCategory":"GAME_PUZZLE","… splits on ':' to "GAME_PUZZLE","…, is cut at the
     * first ',' and has its outer quotes stripped, which gives GAME_PUZZLE.
     */
    fun getCategory(packageName: String, appInfoModel: AppInfoModel, allAppsList: List<AppInfoModel>) {

        coroutineScope.launch(Dispatchers.IO) {
            coroutineScope {
                try {
                    val sharedPreferencesHelper = SharedPreferencesHelper(context)

                    // The system property flow.store.url points the details pages elsewhere.
                    val storeUrl = System.getProperty("flow.store.url", "https://play.google.com/store/apps/details")
                    val doc: Document =
                        Jsoup.connect("$storeUrl?id=$packageName&hl=en")
                            .get()
                    // Jsoup's data() returns the contents of script and style elements, which is
                    // where the category text is searched.
                    val html = doc.body().data()

                    val index = html.indexOf("applicationCategory")
                    // If the key is missing, indexOf gives -1, and if fewer than 100 characters
                    // follow it, subSequence throws. Either way the catch below records the error
                    // and no category is saved.
                    val relatedInfo = doc.body().data().subSequence(index, index + 100)

                    val category =
                        relatedInfo.toString().split(":")[1].split(",")[0].replace(Regex("^\"|\"$"), "")

                    val mappedCategory = Utils.mappedName(category)

                    // This sets the category on the first element equal to appInfoModel in the
                    // caller's list, which in a full rebuild is the same list object being
                    // iterated.
                    val mappedApp = allAppsList.firstOrNull { it == appInfoModel }
                    mappedApp?.category = mappedCategory.name

                    // The category goes on the app in the list saved now, not in the one passed in,
                    // so that apps added or removed while the page loaded stay as saved.
                    synchronized(AllAppsProvider::class.java) {
                        val savedAppsList = sharedPreferencesHelper.allAppsList
                        // Every saved entry with the same activity package name gets the category.
                        savedAppsList.filter { it.activityInfoPackageName == appInfoModel.activityInfoPackageName }
                            .forEach { it.category = mappedCategory.name }
                        sharedPreferencesHelper.allAppsList = savedAppsList
                    }
                    // The category is saved here on its own, outside the lock.
                    sharedPreferencesHelper.appCategories = mappedCategory
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Log.e("DATAAA", e.localizedMessage)
                }
            }
        }
    }

    /**
     * Clearing runs before preloadAllIcons is called, and the preload starts in a new coroutine,
     * so it fills an emptied cache.
     */
    fun refreshIconsCache() {
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val iconsHandler = IconsHandler(context)
                val allAppsList: MutableList<AppInfoModel> =
                    SharedPreferencesHelper(context).allAppsList.toMutableList()
                iconsHandler.cacheClear()
                preloadAllIcons(allAppsList)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Rebuilds the list from scratch, with each tag taken from the app's index in sorted order and
     * the entries added so far.
     */
    fun retrieveAndSaveAllApps() {
        coroutineScope.launch {
            withContext(Dispatchers.IO) {
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val appList = packageManager.queryIntentActivities(intent, 0)
                val allAppsList: MutableList<AppInfoModel> = mutableListOf()

                appList.sortedBy { it.loadLabel(packageManager).toString().lowercase() }.forEachIndexed { index, it ->
                    AppInfoModel(
                        it.activityInfo.packageName,
                        it.activityInfo.applicationInfo.packageName,
                        it.loadLabel(packageManager).toString(),
                        listTag = Utils.getListTag(index, allAppsList, it.loadLabel(packageManager).toString())
                    ).also {
                        allAppsList.add(it)
                    }
                }

                // The list is saved before any category arrives; each getCategory call later
                // writes its own app's category back into the saved list.
                SharedPreferencesHelper(context).allAppsList = allAppsList
                allAppsList.forEach {
                    // This starts one network request per app, all running at the same time on the
                    // scope. The store id is the application package name, while getCategory
                    // matches saved entries by activity package name.
                    getCategory(it.applicationInfoPackageName.toString(), it, allAppsList)
                }

                // preload all icons
                preloadAllIcons(allAppsList)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and recomputes every tag in stored order, then
     * saves the list without taking the class lock.
     */
    fun updateListTag() {
        val sharedPreferencesHelper = SharedPreferencesHelper(context)
        val allAppsList = sharedPreferencesHelper.allAppsList.toMutableList()

        allAppsList.forEachIndexed { index, item ->
            item.listTag = Utils.getListTag(index, allAppsList, item.labelName.toString())
        }

        sharedPreferencesHelper.allAppsList = allAppsList
    }

    /**
     * The try covers only starting the coroutine; exceptions thrown inside refreshPackageCache's
     * launched block are not caught here.
     */
    fun updateNewlyInstalledApp(packageName: String) {
        try {
            refreshPackageCache(packageName)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
