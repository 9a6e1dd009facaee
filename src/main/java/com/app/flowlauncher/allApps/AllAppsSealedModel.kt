/*
 * Models the closed set of all-apps list items: three stateless singleton rows and one app entry
 * whose usage, category and tag fields stay mutable.
 */
package com.app.flowlauncher.allApps

sealed class AllAppsSealedModel {
    object Header : AllAppsSealedModel()
    object Search : AllAppsSealedModel()
    object Categories : AllAppsSealedModel()
    /**
     * Equality and hashCode also cover the var fields, so changing them after creation changes how
     * an entry compares.
     */
    data class AppInfoModel(
        val activityInfoPackageName: String?,
        val applicationInfoPackageName: String?,
        val labelName: String?,
        var usageTime: String? = "",
        var category: String? = "",
        var listTag: String? = "",
        var usageTimeInMS: Long = 0
    ) :
        AllAppsSealedModel()
}
