/*
 * Shows a native ad as a section of a sectioned screen, or hides itself. setup checks the stored
 * user type against OwnAdsManager's rules, then polls BALAppodealManager.nativeAd into the
 * nativeAd field on the main thread. Once an ad arrives, showAd fills the binding's views and
 * registers them. The poll lives in pollJob, so setup and onDetachedFromWindow can cancel it.
 */
package com.talvafen.panther.sdk.feature.sections.ui

import android.content.Context
import android.view.LayoutInflater
import com.appodeal.ads.NativeAd
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.databinding.HomeNativeAdViewBinding
import com.talvafen.panther.sdk.extensions.gone
import com.talvafen.panther.sdk.extensions.visible
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.managers.BALAppodealManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeAdSectionView(
    context: Context,
) :
    BALSectionsView(context) {
    private val binding = HomeNativeAdViewBinding.inflate(LayoutInflater.from(context), this, true)
    var nativeAd: NativeAd? = null
    private var pollJob: Job? = null



    fun setPaddingTop(padding : Int){
       binding.root.setPadding(0,padding,0,0)
    }

    fun setZeroPadding(){
        binding.root.setPadding(0,0,0,0)
    }

    override fun setup(section: Section) {
        super.setup(section)
        // An unset preference gives an empty user type, which only passes the check below when the
        // list is null.
        val userType = BALSharedPreferencesManager.getString("user_type", "")
        if (OwnAdsManager.isHomeFallbackExist()) {
            val userTypes =
                OwnAdsManager.getHomeScreenNativeAdsUserTypes("appodeal")
            // A null list sets no restriction, so every user type may see the ad.
            if (userTypes == null || userType in userTypes) {
                // Poll every 2 seconds until a native ad becomes available
                // One poll at a time: a repeated setup replaces it, and leaving the window ends it.
                pollJob?.cancel()
                pollJob = GlobalScope.launch(Dispatchers.Main) {
                    // The loop ends on the first pass that finds an ad, after one more 2000 ms
                    // delay. If the field is already set, no poll runs and showAd is not called.
                    while (nativeAd == null) {
                        nativeAd = BALAppodealManager.nativeAd
                        if (nativeAd != null) {
                            FirebaseCrashlytics.getInstance()
                                .recordException(Throwable("Showing native ads for ${section.adsPlacementId}"))
                            showAd(section.adsPlacementId, nativeAd)
                        }
                        delay(2000)
                    }
                }
                return
            }
        }
        // This is reached when there is no home fallback or the user type is not listed.
        binding.root.gone()
    }

    private fun showAd(adsPlacementId: String, nativeAd: NativeAd? = BALAppodealManager.nativeAd) {
        // canShow is null when there is no ad, so only an explicit true shows it.
        val canShow = nativeAd?.canShow(context, adsPlacementId)
        // The view is hidden first, so every failing case leaves it gone.
        binding.root.gone()
        if (nativeAd == null) return
        if (canShow == true) {
            binding.root.visible()
            binding.txtDescription.text = nativeAd.description
            binding.txtDescription.isSelected = true
            binding.root.titleView = binding.txtTitle.apply { this.text = nativeAd.title }
            binding.root.descriptionView = binding.txtDescription
            binding.root.mediaView = binding.imgAd.apply {
                clipToOutline = true
            }
            // If the binding has no ctaButton, callToActionView is set to null.
            binding.root.callToActionView = binding.ctaButton?.apply {
                this.text = nativeAd.callToAction
            }
            // Registration runs last, after the title, description, media and call-to-action views
            // are assigned.
            binding.root.registerView(nativeAd, adsPlacementId)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pollJob?.cancel()
    }
}
