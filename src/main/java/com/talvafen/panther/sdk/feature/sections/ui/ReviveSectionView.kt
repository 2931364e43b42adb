/*
 * Fills a home-screen ad section, first with an HTML ad fetched by provider id and rendered in a
 * web view. Without HTML, it falls back to an Appodeal native ad that is polled every two seconds.
 * A stored user_type is checked against allowed user types for each ad source before anything is
 * shown. htmlContent caches the first HTML received, so later setups skip the fetch. pollJob holds
 * the single polling coroutine, which is cancelled by a repeated fallback or by detaching from the
 * window.
 */
package com.talvafen.panther.sdk.feature.sections.ui

import android.content.Context
import android.view.LayoutInflater
import com.appodeal.ads.NativeAd
import com.talvafen.commons.R
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.commons.utils.EmbeddingManager
import com.talvafen.panther.sdk.databinding.ReviveLayoutBinding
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

class ReviveSectionView @JvmOverloads constructor(
    context: Context

) : BALSectionsView(context) {

    private lateinit var binding: ReviveLayoutBinding
    /**
     * Once non-null, every later setup returns right after the eligibility check.
     */
    var htmlContent: String? = null
    var widthHtml: Int = 0
    var heightHtml: Int = 0
    /**
     * The poll loop runs only while this is null, so after one ad is found a later poll ends at
     * once without showing anything.
     */
    var nativeAd: NativeAd? = null
    private var pollJob: Job? = null

    init {
        // The two-argument inflate attaches the layout to this view as its parent.
        binding = ReviveLayoutBinding.inflate(LayoutInflater.from(context), this)
    }

    private fun hideSectionLayout() {
        binding.sectionLayout.gone()
    }

    /**
     * Hides the title, the section layout and the web view before the native-ad fallback.
     */
    private fun hideReviveViews() {
        binding.txtReviveTitle.gone()
        binding.sectionLayout.gone()
        binding.webViewHtmlEmbeddingId?.gone()
    }


    /**
     * Shows the HTML ad views and hides the native ad container, so only one ad type is visible.
     */
    private fun showReviveViews() {
        binding.txtReviveTitle.visible()
        binding.webViewHtmlEmbeddingId?.visible()
        binding.nativeAd.root.gone()
    }

    private fun showSectionLayout() {
        binding.sectionLayout.visible()
    }

    override fun setup(section: Section) {
        super.setup(section)
        //check if the user is eligible to show revive ads
        val userType = BALSharedPreferencesManager.getString("user_type", "")
        val allowedUserTypes =
            OwnAdsManager.getHomeScreenNativeAdsUserTypes("revive")
        // A null list means no restriction; for example, allowed ["free"] with user_type "premium"
        // hides the root.
        if (allowedUserTypes?.contains(userType) == false) {
            binding.root.gone()
            return
        }

        if (htmlContent != null) return
        OwnAdsManager.getReviveAdsByProviderId(section.adProviderId.toInt()) { reviveAds ->
            if (reviveAds?.html != null) {
                htmlContent = reviveAds.html
                widthHtml = reviveAds.width
                heightHtml = reviveAds.height
                loadHtml(htmlContent!!, widthHtml, heightHtml)
            } else {
                // Hidden before the fallback checks, so an ineligible user ends with no ad layout.
                hideSectionLayout()
                //check if eligible for appodeal fallback
                val userType =
                    BALSharedPreferencesManager.getString("user_type", "")
                if (!BALPlayer.isAppodealEnabled()) return@getReviveAdsByProviderId
                if (!OwnAdsManager.isHomeFallbackExist()) return@getReviveAdsByProviderId
                val allowedUserTypes =
                    OwnAdsManager.getHomeScreenNativeAdsUserTypes("appodeal")
                // Same rule as above: a null list allows every user type.
                if (allowedUserTypes != null && !allowedUserTypes.contains(userType)) return@getReviveAdsByProviderId

                hideReviveViews()
                // One poll at a time: a repeated setup replaces it, and leaving the window ends it.
                pollJob?.cancel()
                // The loop runs on Main, and delay suspends rather than blocks, so the UI keeps
                // working between attempts. After an ad is shown, one more delay runs before the
                // loop ends.
                pollJob = GlobalScope.launch(Dispatchers.Main) {
                    while (nativeAd == null) {
                        nativeAd = BALAppodealManager.getNativeAd()

                        if (nativeAd != null) {
                            // Sends a non-fatal Crashlytics report naming the placement whenever a
                            // native ad is shown.
                            FirebaseCrashlytics.getInstance()
                                .recordException(Throwable("Showing native ads for ${section.adsPlacementId}"))
                            showNativeAd(section.adsPlacementId, nativeAd)
                        }

                        // Introduce a delay before checking again
                        delay(2000)
                    }
                }


            }
        }


    }

    /**
     * Sizes the web view from the ad's width and height, loads the HTML with the home embedding
     * type and primary background color, then reveals the section.
     */
    private fun loadHtml(htmlContent: String, widthHtml: Int, heightHtml: Int) {
        binding.webViewHtmlEmbeddingId?.setPadding(0, 0, 0, 0)
        EmbeddingManager.setWebViewHeight(
            context,
            binding.webViewHtmlEmbeddingId,
            widthHtml,
            heightHtml
        )

        EmbeddingManager.loadHTMLEmbedding(
            embeddingId = "",
            webview = binding.webViewHtmlEmbeddingId,
            color = context.getColor(R.color.balBgPrimary),
            type = EmbeddingManager.EmbeddingType.HOME,
            htmlString = htmlContent
        )
        showSectionLayout()
        showReviveViews()
    }

    /**
     * The container is hidden first, so a null ad or one that cannot show leaves it hidden.
     */
    private fun showNativeAd(
        adsPlacementId: String,
        nativeAd: NativeAd? = BALAppodealManager.getNativeAd()
    ) {
        val canShow = nativeAd?.canShow(context, adsPlacementId)
        binding.nativeAd.root.gone()
        if (nativeAd == null) {
            return
        }
        if (canShow == true) {
            binding.nativeAd.root.visible()
            binding.nativeAd.txtDescription.text = nativeAd.description
            binding.nativeAd.txtDescription.isSelected = true
            // Title, description, media and call-to-action views are registered on the native ad
            // view before registerView binds the ad.
            binding.nativeAd.txtTitle.apply {
                text = nativeAd.title
                binding.nativeAd.root.setTitleView(this)
            }
            binding.nativeAd.root.setDescriptionView(binding.nativeAd.txtDescription)
            binding.nativeAd.imgAd.apply {
                clipToOutline = true
                binding.nativeAd.root.setMediaView(this)
            }
            // ctaButton is nullable, so a null call-to-action view may be passed.
            binding.nativeAd.root.setCallToActionView(
                binding.nativeAd.ctaButton?.apply {
                    text = nativeAd.callToAction
                }
            )

            binding.nativeAd.root.registerView(nativeAd, adsPlacementId)

        }
    }

    /**
     * Stops the poll so it does not keep running once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pollJob?.cancel()
    }
}
