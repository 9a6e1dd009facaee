/*
 * Holds one app's package names and label, with mutable usage, category and tag fields defaulting
 * empty.
 */
package com.app.flowlauncher

data class AppInfoModel(
    val activityInfoPackageName: String?,
    val applicationInfoPackageName: String?,
    val labelName: String?,
    var usageTime: String? = "",
    var usageTimeInMS: Long = 0,
    var category: String? = "",
    var listTag: String? = ""
)
