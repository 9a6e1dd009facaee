/*
 * Tells DiffUtil how an old and a new favourites list line up, so only moved, added, removed or
 * changed rows are updated.
 */
package com.app.flowlauncher.allApps

import androidx.recyclerview.widget.DiffUtil

import com.app.flowlauncher.AppInfoModel

/**
 * The same item is the same package; the same contents are equal models.
 */
class FavsAppsDiffCallback(
    private val oldList: List<AppInfoModel>,
    private val newList: List<AppInfoModel>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Identity uses only the activity package name, so an entry whose other fields changed counts
     * as the same row. areContentsTheSame then compares every field.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].activityInfoPackageName == newList[newItemPosition].activityInfoPackageName

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
