package com.app.flowlauncher.allApps

/**
 * A category that apps are grouped under: its shown name, its id and its icon (-1 for none).
 */
data class AppCategoryModel(val name: String, val id: Int, val icon: Int)
