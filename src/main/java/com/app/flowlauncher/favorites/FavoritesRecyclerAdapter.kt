/*
 * Drives a RecyclerView for choosing favorite apps: three fixed header rows come first, then one
 * row per app, so adapter position p shows allAppsList[p - 3]. Each app row reads the stored
 * favorites from SharedPreferencesHelper when it is bound to draw its checkbox. When tapped, it
 * checks the stored favorites against a limit of 10 or 5 before passing the app, this adapter and
 * its list index to the onClick callback. It also supplies fast-scroll section letters and fires
 * triggerHaptic each time the letter changes. Only the headers show until setAllApps supplies a
 * list.
 */
package com.app.flowlauncher.favorites

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.AppInfoModel
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.IconsHandler.IconsHandler
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.HeaderDescriptionTextLayoutBinding
import com.app.flowlauncher.databinding.HeaderTextLayoutBinding
import com.app.flowlauncher.databinding.SelectableAppNameLayoutBinding
import com.app.flowlauncher.databinding.SelectedAppsTextLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale

/**
 * isTenAppsAllowed sets the favorites limit used by the click check and the description text.
 * onClick receives this adapter so the caller can refresh rows after changing favorites.
 */
class FavoritesRecyclerAdapter(
    private val isTenAppsAllowed: Boolean,
    private val onClick: (AppInfoModel, FavoritesRecyclerAdapter, Int) -> Unit,
    private val triggerHaptic: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionTitleProvider {
    /**
     * This list is replaced as a whole by setAllApps and is empty until then.
     */
    private var allAppsList: MutableList<AppInfoModel> = arrayListOf()

    companion object {
        const val HEADER_TITLE_VIEW_TYPE = 0
        const val HEADER_DESC_VIEW_TYPE = 1
        const val ALL_APPS_TEXT_VIEW_TYPE = 2
        const val ALL_APPS_VIEW_TYPE = 3
    }

    override fun getItemCount(): Int {
        // The three header rows come before the apps, so 20 apps give 23 items.
        return 3 + allAppsList.size
    }

    /**
     * Every position from 3 upward is an app row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> HEADER_TITLE_VIEW_TYPE
            1 -> HEADER_DESC_VIEW_TYPE
            2 -> ALL_APPS_TEXT_VIEW_TYPE
            else -> ALL_APPS_VIEW_TYPE
        }
    }

    /**
     * This holds the last letter returned, so the haptic fires only when the letter changes.
     * Because it starts empty, the first real letter always fires it.
     */
    private var lastScrolledTag: String = ""
    override fun getSectionTitle(position: Int): String {
        // The first character of labelName is upper-cased in the default locale, so "maps" gives
        // "M". Header positions 0 to 2 give a negative index, and an empty label makes substring
        // throw. Both fall to "#" without touching lastScrolledTag or the haptic.
        return try {
            // Capitalise and assign tag; offset past the three header rows
            val tag =
                allAppsList[position - 3].labelName?.substring(0, 1).toString()
                    .uppercase(Locale.getDefault())

            if (lastScrolledTag != tag) {
                triggerHaptic()
                lastScrolledTag = tag
            }

            tag
        } catch (e: Exception) {
            "#"
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is HeaderViewHolder -> {
                holder.bind()
            }
            is HeaderDescViewHolder -> {
                holder.bind()
            }
            is AllAppsTextViewHolder -> holder.bind()
            is AllAppsViewHolder -> {
                // Offsetting index from get(0) of allApps
                val index = position - 3
                // The list index, not the adapter position, is handed on, and the click callback
                // receives it.
                holder.bind(allAppsList[index], index)
            }
        }
    }

    /**
     * Any view type other than 0, 1 or 2 falls through to an app row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER_TITLE_VIEW_TYPE) {
            val binding = HeaderTextLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return HeaderViewHolder(binding)
        } else if (viewType == HEADER_DESC_VIEW_TYPE) {
            val binding = HeaderDescriptionTextLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return HeaderDescViewHolder(binding)
        }
        // TextView for "ALL APPS" header
        else if (viewType == ALL_APPS_TEXT_VIEW_TYPE) {
            val binding = SelectedAppsTextLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return AllAppsTextViewHolder(binding)
        }

        val binding = SelectableAppNameLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AllAppsViewHolder(binding)
    }

    fun setAllApps(appsList: List<AppInfoModel>) {
        // The cast keeps the caller's own list object, so the caller's later changes to it appear
        // at the next bind.
        allAppsList = appsList as MutableList<AppInfoModel>
        // The new list may hold more or fewer apps than the old one, so every row is bound again.
        notifyDataSetChanged()
    }

    inner class AllAppsViewHolder(private val binding: SelectableAppNameLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val packageManager: PackageManager = binding.root.context.packageManager
        /**
         * A new SharedPreferencesHelper reads the favorites on each call. A null package name
         * always shows the unchecked box.
         */
        private fun inflateCheckbox(packageName: String?) {
            if (packageName != null && SharedPreferencesHelper(binding.root.context).favoritesApps
                    .any { it.activityInfoPackageName == packageName }) {
                binding.checkboxIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context, R.drawable.ic_check_box_selected
                    )
                )
            } else {
                binding.checkboxIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context, R.drawable.ic_checkbox_unchecked
                    )
                )
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(appInfoModel: AppInfoModel, position: Int) {
            val appName: String? = appInfoModel.labelName
            val appTag: String? = appInfoModel.listTag
            val activityInfoPackageName: String? = appInfoModel.activityInfoPackageName
            binding.apply {
                appNameTextView.text = appName

                // Hide tag if empty
                if (appTag == "") {
                    // Both branches are needed because holders are recycled, and a tag hidden for
                    // one app must be shown again for the next. Only an exact empty string hides
                    // it.
                    appNameTag.visibility = View.GONE
                } else {
                    appNameTag.visibility = View.VISIBLE
                }
                appNameTag.text = appTag

                // The icon from IconsHandler is tried first. If it throws, the PackageManager icon
                // for applicationInfoPackageName is loaded. If that also throws, Unit becomes the
                // load model. Each failure is recorded in Crashlytics, and the image is sized to
                // 38dp square.
                Glide.with(root.context).load(try {
                    IconsHandler(root.context).getDrawableIconForPackage(activityInfoPackageName.toString())
                } catch (e: Exception) {
                    // Record the failure and fall back to the system icon
                    FirebaseCrashlytics.getInstance().recordException(e)
                    try {
                        packageManager.getApplicationInfo(
                            appInfoModel.applicationInfoPackageName.toString(), 0
                        ).loadIcon(packageManager)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Unit
                    }
                }).apply(
                    RequestOptions().override(
                        Utils.dpToPx(38f, root.context), Utils.dpToPx(38f, root.context)
                    )
                ).into(appIcon)

                // The listener is set again on every bind because the app and the index change
                // when a holder is reused.
                root.setOnClickListener {
                    val allowedAppCount = if (isTenAppsAllowed) 10 else 5

                    // A tap passes if fewer favorites than the limit are stored or the app is
                    // already a favorite. With the limit at 5 and 5 stored, tapping a sixth app
                    // shows the toast, while tapping a stored one still reaches onClick.
                    if (SharedPreferencesHelper(root.context).favoritesApps.size < allowedAppCount || SharedPreferencesHelper(
                            root.context
                        ).favoritesApps.any {
                            it.activityInfoPackageName == activityInfoPackageName
                        }) {
                        onClick(appInfoModel, this@FavoritesRecyclerAdapter, position)
                    } else {
                        // Provide feedback to users
                        Toast.makeText(
                            root.context, "Only $allowedAppCount apps allowed", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // The checkbox reflects the stored favorites at bind time. It changes only when
                // this row is bound again.
                inflateCheckbox(appInfoModel.activityInfoPackageName)
            }
        }
    }

    inner class HeaderViewHolder(private val binding: HeaderTextLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind() {
            binding.header.text = "Favorites"
        }
    }

    inner class HeaderDescViewHolder(private val binding: HeaderDescriptionTextLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind() {
            // This uses the same 10 or 5 rule as the click check, so the two must change together.
            val allowedAppCount = if (isTenAppsAllowed) 10 else 5
            binding.descriptionText.text =
                "Choose upto $allowedAppCount apps most useful to you that will remain in home screen."
        }
    }

    inner class AllAppsTextViewHolder(private val binding: SelectedAppsTextLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // This row has fixed text and always sits at position 2.
            binding.selectedApp.text = "ALL APPS"
        }
    }
}
