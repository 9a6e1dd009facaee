/*
 * Shows the favourite apps on the home screen as a RecyclerView list, each row with a name, an
 * optional icon and an optional usage time. The adapter keeps the list it is given and changes it
 * in setData, which diffs it against a new list and dispatches only the rows that changed. Each
 * row holds two parallel sets of views, one laid out with an icon and one without. The
 * adapter-wide hideAppIcons flag, read at bind time, decides which set shows. Taps and long
 * presses on a name or icon go back to the caller through the two listener lambdas, passing the
 * app's package and label.
 */
package com.app.flowlauncher.homeScreen

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.AppInfoModel
import com.app.flowlauncher.TextViewBold
import com.app.flowlauncher.Utils.IconsHandler.IconsHandler
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.allApps.FavsAppsDiffCallback
import com.app.flowlauncher.databinding.AppNameLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics

class HomeScreenAppsAdapter(
val favsList: MutableList<AppInfoModel>,
var hideAppIcons: Boolean,
private val appClickListener: (packageName: String) -> Unit,
private val appLongClickListener: (appName: String, packageName: String) -> Unit,
) : RecyclerView.Adapter<HomeScreenAppsAdapter.AppNameViewHolder>() {

  override fun getItemCount(): Int {
    return favsList.size
  }

  override fun onBindViewHolder(holder: AppNameViewHolder, position: Int) {
    holder.bind(favsList[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppNameViewHolder {
    val binding = AppNameLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return AppNameViewHolder(binding)
  }

  fun setData(newList: List<AppInfoModel>) {
    // Both lists are copied with toList before diffing, because favsList is cleared right after
    // and the callback must still see the old contents.
    val diffResult =
      DiffUtil.calculateDiff(
        FavsAppsDiffCallback(
          this.favsList.toList(),
          newList.toList(),
        )
      )

    favsList.clear()
    favsList.addAll(newList)
    // Dispatch happens after the list is replaced, so rows that RecyclerView rebinds read the new
    // items in onBindViewHolder.
    diffResult.dispatchUpdatesTo(this)
  }

  inner class AppNameViewHolder(private val binding: AppNameLayoutBinding) :
    RecyclerView.ViewHolder(binding.root) {

    private val packageManager = binding.root.context.packageManager

    private fun toggleIconLayoutVisibility(hideAppIcons: Boolean) {
      // The icon becomes INVISIBLE rather than GONE, so it keeps its space; every view in the
      // unused set is removed from layout.
      binding.appIcon.visibility =
        if (!hideAppIcons) View.VISIBLE else View.INVISIBLE
      binding.usageTimeText.visibility =
        if (!hideAppIcons) View.VISIBLE else View.GONE
      binding.dotIcon.visibility =
        if (!hideAppIcons) View.VISIBLE else View.GONE
      binding.appNameTextView.visibility =
        if (!hideAppIcons) View.VISIBLE else View.GONE
      binding.noImageUsageTimeText.visibility =
        if (hideAppIcons) View.VISIBLE else View.GONE
      binding.noImageDotIcon.visibility =
        if (hideAppIcons) View.VISIBLE else View.GONE
      binding.noImageAppNameTextView.visibility =
        if (hideAppIcons) View.VISIBLE else View.GONE
    }

    fun bind(appInfoModel: AppInfoModel) {
      toggleIconLayoutVisibility(hideAppIcons)
      val appName = appInfoModel.labelName.toString()
      val appPackage = appInfoModel.activityInfoPackageName.toString()
      val appUsageTime = appInfoModel.usageTime ?: ""

      binding.appNameTextView.apply {
        setOnClickListener {
          appClickListener(appPackage)
        }
        setOnLongClickListener {
          appLongClickListener(appName, appPackage)
          true
        }
      }

      binding.noImageAppNameTextView.apply {
        setOnClickListener {
          appClickListener(appPackage)
        }
        setOnLongClickListener {
          appLongClickListener(appName, appPackage)
          true
        }
      }

      binding.appIcon.apply {
        setOnClickListener {
          appClickListener(appPackage)
        }
        setOnLongClickListener {
          appLongClickListener(appName, appPackage)
          true
        }
      }

      // Picks the usage, dot and name views from whichever set toggleIconLayoutVisibility has just
      // made visible.
      val usageTimeText =
        if (hideAppIcons)
          binding.noImageUsageTimeText
        else
          binding.usageTimeText

      val dotIcon =
        if (hideAppIcons)
          binding.noImageDotIcon
        else
          binding.dotIcon

      val appNameTextView: TextViewBold =
        if (hideAppIcons)
          binding.noImageAppNameTextView
        else
          binding.appNameTextView
      appNameTextView.text = appName

      if (hideAppIcons.not()) {
        val context = binding.root.context
        var icon: Drawable? = null

        try {
          // If the icon handler throws, the error is recorded and the package manager's own icon
          // is used instead; a failure in that fallback is not caught here.
          icon = IconsHandler(context)
            .getDrawableIconForPackage(appPackage)
        } catch (e: Exception) {
          FirebaseCrashlytics.getInstance().recordException(e)
          icon = packageManager.getApplicationIcon(appPackage)
        }

        Glide.with(binding.root.context)
          .load(icon)
          .apply(
            RequestOptions().override(
              Utils.dpToPx(40f, context),
              Utils.dpToPx(40f, context)
            )
          )
          .into(binding.appIcon)
      }

      // A null usage time became an empty string above, so it hides the usage text and its dot, as
      // an empty or whitespace-only value does.
      if (appUsageTime.isNotEmpty() && appUsageTime.isNotBlank()) {
        usageTimeText.visibility = View.VISIBLE
        dotIcon.visibility = View.VISIBLE
        usageTimeText.text = appUsageTime
      } else {
        usageTimeText.visibility = View.GONE
        dotIcon.visibility = View.GONE
      }

    }
  }

}
