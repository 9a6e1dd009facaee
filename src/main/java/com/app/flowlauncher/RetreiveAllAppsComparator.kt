/*
 * Sorts ResolveInfo entries alphabetically by label, ignoring case. Both arguments are cast to
 * ResolveInfo, so a null or any other type throws.
 */
package com.app.flowlauncher

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import java.util.Comparator
import java.util.Locale

class RetreiveAllAppsComparator<T>(private val packageManager: PackageManager) : Comparator<Any> {

    // orders apps by their label, ignoring case
    override fun compare(o: Any?, o1: Any?): Int {
        val comparable =
            (o as ResolveInfo).loadLabel(packageManager).toString().lowercase(Locale.getDefault())
        val anotherComparable = (o1 as ResolveInfo).loadLabel(packageManager).toString().lowercase(Locale.getDefault())
        // For example, Camera and calendar become camera and calendar, and calendar sorts first.
        return comparable.compareTo(anotherComparable)
    }
}
