/*
 * Builds a bottom tab bar from a JSON list of tab options stored in shared preferences under
 * "application_tabs", taking each title and icon from the matching BALPlayer options object or
 * from a fallback resource. The init block inflates the layout, sets the container padding, adds
 * one item view per recognised option and records it in tabViews, then makes the first added tab
 * both firstTab and selectedTab. A tap or selectTheFirstTab goes through onOptionClicked. That
 * method restyles the chosen tab on the main thread, mutes all the other tabs and then calls the
 * listener after a delay. The listener must be set before a click for that notification to reach
 * anyone.
 */
package com.talvafen.panther.sdk.commons.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.databinding.BalViewTabBarBinding
import com.talvafen.panther.sdk.databinding.LayoutTabBarItemBinding
import com.talvafen.panther.sdk.extensions.toDp
import com.talvafen.panther.sdk.feature.mixer.BALMixerManager
import com.talvafen.panther.sdk.options.UserTypeUtils
import com.google.gson.Gson
import com.talvafen.commons.R as commonR

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BALTabBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    /**
     * Milliseconds of the shrink animation; also the delay before highlightTab runs, and, plus
     * 100, the 250 ms wait before the listener is called.
     */
    private val animationDuration = 150L
    private var tabBarItemClickListener: OnTabBarItemClickListener? = null
    private var selectedTab = TabBarOptions.NONE
    /**
     * Set once in init and stays NONE if no tab was added; selectTheFirstTab then styles nothing
     * but still hands NONE to the listener.
     */
    private var firstTab = TabBarOptions.NONE

    private lateinit var binding: BalViewTabBarBinding

    /**
     * Declared above the init block so it is already initialised when init calls addTab. It keeps
     * insertion order, and a repeated option replaces the entry, leaving the earlier view outside
     * activate and deactivateOtherTabs.
     */
    private val tabViews = mutableMapOf<TabBarOptions, View>()

    /**
     * Top padding is 10 on every API level; bottom padding is 32 on API 35 and above and 10 below.
     */
    private fun applyContainerPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            binding.tabBarContainer.setPadding(0, 10.toDp(), 0, 32.toDp())
        } else {
            binding.tabBarContainer.setPadding(0, 10.toDp(), 0, 10.toDp())
        }
    }

    /**
     * Width 0 with weight 1 makes all items share the container equally, so four tabs each get a
     * quarter; views are appended in call order.
     */
    fun addTab(tabOption: TabBarOptions, title: String, iconRes: Int) {
        // The item is inflated unattached so its layout params can be replaced before the explicit
        // addView.
        val tabBarTabItemBinding = LayoutTabBarItemBinding.inflate(LayoutInflater.from(context), binding.tabBarContainer, false)
        with(tabBarTabItemBinding) {
            tabBarText.text = title
            tabBarImage.setImageResource(iconRes)
            tabBarImage.contentDescription = title
            root.setOnClickListener { handleTabClick(tabOption, it) }
            val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            root.layoutParams = layoutParams
        }
        binding.tabBarContainer.addView(tabBarTabItemBinding.root)
        tabViews[tabOption] = tabBarTabItemBinding.root
    }

    val currentSelectedTab: TabBarOptions
        get() = selectedTab

    private val vipTabTitle: String
        get() = BALPlayer.vipCategoryOption?.tabTitle ?: ""

    private val concertsTabTitle: String
        get() = BALPlayer.concertsOptions?.tabTitle ?: ""

    /**
     * Unlike the VIP, concert and custom titles, which fall back to an empty string, this falls
     * back to a string resource.
     */
    private val videosTabTitle: String
        get() = BALPlayer.videosOptions?.tabTitle ?: context.getString(commonR.string.tabbar_video)

    private fun getVideosTabIcon(): Int {
        BALPlayer.videosOptions?.tabIcon?.let {
            return it
        }
        return R.drawable.ic_video
    }

    private val homeTabTitle: String
        get() = BALPlayer.homeOptions?.tabTitle ?: context.getString(commonR.string.tabbar_home)

    private val newsTabTitle: String
        get() = BALPlayer.newsOptions?.tabTitle ?: context.getString(commonR.string.tabbar_news)

    private fun getHomeTabIcon(): Int {
        BALPlayer.homeOptions?.tabIcon?.let {
            return it
        }
        return R.drawable.ic_home
    }

    private val customTabOneTitle: String
        get() = BALPlayer.customTabOneOptions?.tabTitle ?: ""

    private val customTabTwoTitle: String
        get() = BALPlayer.customTabTwoOptions?.tabTitle ?: ""

    private val customTabThreeTitle: String
        get() = BALPlayer.customTabThreeOptions?.tabTitle ?: ""

    /**
     * Returns 0 when no options object is set, and that 0 is passed straight to setImageResource.
     */
    private fun getCustomTabOneIcon(): Int {
        BALPlayer.customTabOneOptions?.let {
            return it.tabIcon
        }
        return 0
    }

    private fun getCustomTabTwoIcon(): Int {
        BALPlayer.customTabTwoOptions?.let {
            return it.tabIcon
        }
        return 0
    }

    private fun getCustomTabThreeIcon(): Int {
        BALPlayer.customTabThreeOptions?.let {
            return it.tabIcon
        }
        return 0
    }

    private fun getNewsTabIcon(): Int {
        BALPlayer.newsOptions?.tabIcon?.let {
            return it
        }
        return R.drawable.ic_news
    }

    /**
     * Parses stored enum names, so ["HOME","SEARCH"] gives [HOME, SEARCH]. An empty string makes
     * Gson return null and toList then throws, which the catch turns into an empty list, as it
     * does for malformed JSON.
     */
    fun getApplicationTabs(): List<TabBarOptions> {
        val applicationTabs = BALSharedPreferencesManager.getString("application_tabs", "") ?: ""
        return try {
            val array = Gson().fromJson(applicationTabs, Array<TabBarOptions>::class.java)
            array.toList()
        } catch (ex: Exception) {
            arrayListOf()
        }
    }

    /**
     * The binding must be inflated first because applyContainerPadding and addTab both read its
     * container.
     */
    init {
        binding = BalViewTabBarBinding.inflate(LayoutInflater.from(context), this)
        alpha = 0.96f
        orientation = VERTICAL
        // The order of the stored list decides the order of the tabs on screen.
        val tabs = getApplicationTabs()
        applyContainerPadding()
        for (option in tabs) {
            when (option) {
                TabBarOptions.CUSTOM_ONE -> {
                    addTab(option, customTabOneTitle, getCustomTabOneIcon())
                }
                TabBarOptions.CUSTOM_TWO -> {
                    addTab(option, customTabTwoTitle, getCustomTabTwoIcon())
                }
                TabBarOptions.CUSTOM_THREE -> {
                    addTab(option, customTabThreeTitle, getCustomTabThreeIcon())
                }
                TabBarOptions.NEWS -> {
                    addTab(option, newsTabTitle, getNewsTabIcon())
                }
                TabBarOptions.HOME -> {
                    addTab(option, homeTabTitle, getHomeTabIcon())
                }
                TabBarOptions.VIP -> {
                    addTab(option, vipTabTitle, R.drawable.ic_vip)
                }
                TabBarOptions.SEARCH -> {
                    addTab(option, context.getString(commonR.string.tabbar_search), R.drawable.ic_search)
                }
                TabBarOptions.CONCERTS -> {
                    addTab(option, concertsTabTitle, R.drawable.ic_concert)
                }
                TabBarOptions.VIDEO -> {
                    addTab(option, videosTabTitle, getVideosTabIcon())
                }
                TabBarOptions.FOR_ME -> {
                    addTab(option, context.getString(commonR.string.tabbar_forMe), R.drawable.ic_for_me)
                }
                TabBarOptions.MIXER -> {
                    // Mixing is checked only once, at construction, so changing it later does not
                    // add or remove the tab.
                    if (BALMixerManager.isUserMixingEnabled()) {
                        addTab(option, context.getString(commonR.string.mixer_title), R.drawable.ic_mixer)
                    }
                }
                TabBarOptions.PDF -> {
                    addTab(option, context.getString(commonR.string.tabbar_pdfs), R.drawable.ic_magazine)
                }
                else -> {
                }
            }
            // The first option that added a tab becomes the first and selected tab. Options that
            // add no view, such as MIXER with mixing off, are passed over.
            if (selectedTab == TabBarOptions.NONE && tabViews.containsKey(option)) {
                firstTab = option
                selectedTab = option
            }
        }
    }

    /**
     * Every item's click listener ends here and passes only the option on.
     */
    private fun handleTabClick(tabBarTabItemOptions: TabBarOptions, view: View) {
        onOptionClicked(tabBarTabItemOptions)
    }

    private fun bindTabItem(
        option: TabBarOptions,
        view: View,
        title: String,
        iconResId: Int
    ) {
        val itemBinding = LayoutTabBarItemBinding.bind(view)
        with(itemBinding) {
            tabBarText.text = title
            tabBarImage.setImageResource(iconResId)
            tabBarImage.contentDescription = title
            root.setOnClickListener {
                handleTabClick(option, it)
            }
        }
    }

    /**
     * Each call starts its own coroutine, so several quick taps each call the listener after their
     * own 250 ms wait.
     */
    fun onOptionClicked(option: TabBarOptions) {
        GlobalScope.launch(Dispatchers.Main) {
            // With false, the tapped tab goes straight to bold full colour without the shrink and
            // highlight animation.
            activate(option, false)
            // Let the selection animation finish before notifying the listener, unless the bar has
            // left the screen meanwhile.
            delay(animationDuration + 100)
            if (isAttachedToWindow) tabBarItemClickListener?.onTabBarItemClick(option)
        }
    }

    /**
     * Goes through the same path as a tap, so the listener is told about the first tab as well.
     */
    fun selectTheFirstTab() {
        onOptionClicked(firstTab)
    }

    fun activate(option: TabBarOptions, selected: Boolean = true) {
        // An option with no view returns here before selectedTab changes.
        val view = tabViews[option] ?: return
        selectedTab = option
        updateTabState(view, selected)
        deactivateOtherTabs(option)
    }

    fun setOnTabBarItemClickListener(tabBarItemClickListener: OnTabBarItemClickListener) {
        this.tabBarItemClickListener = tabBarItemClickListener
    }

    /**
     * When selected is true, the image shrinks to 0.4 and the text to 0.7 over 150 ms, then
     * highlightTab scales both back to 1 and applies colour; when false, colour and bold are set
     * at once.
     */
    private fun updateTabState(view: View, selected: Boolean) {
        val itemBinding = LayoutTabBarItemBinding.bind(view)
        if (selected) {
            itemBinding.tabBarImage.animate().apply {
                scaleX(0.4f)
                scaleY(0.4f)
            }.setDuration(animationDuration)
            itemBinding.tabBarText.animate().apply {
                scaleX(0.7f)
                scaleY(0.7f)
            }.setDuration(animationDuration)

            // Posted to the main looper with the animation duration as delay, so the highlight
            // begins as the shrink ends.
            Handler(Looper.getMainLooper()).postDelayed({
                highlightTab(itemBinding, this)
            }, animationDuration)
        } else {
            itemBinding.tabBarText.setTextColor(ContextCompat.getColor(context, R.color.balTextColor))
            itemBinding.tabBarText.typeface = Typeface.create(itemBinding.tabBarText.typeface, Typeface.BOLD)
            itemBinding.tabBarImage.setColorFilter(ContextCompat.getColor(context, R.color.balTextColor))
        }
    }

    /**
     * Every tab except the activated one is muted, so exactly one mapped view keeps the full text
     * colour.
     */
    private fun deactivateOtherTabs(activated: TabBarOptions) {
        for ((option, view) in tabViews) {
            if (option != activated) {
                setupDeactivatedOption(view)
            }
        }
    }

    // Vista desactivada (gris y más tenue)
    private fun setupDeactivatedOption(view: View) {
        // Binding the existing view reuses the item's child views; nothing is inflated again.
        val itemBinding = LayoutTabBarItemBinding.bind(view)
        itemBinding.tabBarText.setTextColor(ContextCompat.getColor(context, R.color.balTextMutedColor))
        itemBinding.tabBarText.typeface = Typeface.create(itemBinding.tabBarText.typeface, Typeface.NORMAL)
        itemBinding.tabBarImage.setColorFilter(ContextCompat.getColor(context, R.color.balTextMutedColor))
    }


    private fun isUserUnlocked(): Boolean {
        val appUserType = BALSharedPreferencesManager.getString("user_type", "")
        val mixerUserType = BALSharedPreferencesManager.getString("mixer_user_type", "")
        return UserTypeUtils.isItemUnlocked(appUserType, mixerUserType)
    }

    companion object {
        /**
         * Takes the tab bar only for its context, and brings the text and image back to scale 1
         * over 100 ms while applying the full text colour and bold.
         */
        private fun highlightTab(itemBinding: LayoutTabBarItemBinding, tabBar: BALTabBarView) {
            itemBinding.tabBarText.setTextColor(ContextCompat.getColor(tabBar.context, R.color.balTextColor))
            itemBinding.tabBarText.typeface = Typeface.create(itemBinding.tabBarText.typeface, Typeface.BOLD)
            itemBinding.tabBarText.animate().apply {
                scaleX(1f)
                scaleY(1f)
            }.setDuration(100)
            itemBinding.tabBarImage.setColorFilter(
                ContextCompat.getColor(
                    tabBar.context,
                    R.color.balTextColor
                )
            )
            itemBinding.tabBarImage.animate().apply {
                scaleX(1f)
                scaleY(1f)
            }.setDuration(100)
        }
    }

    /**
     * Called on the main thread with the option, after the selection styling and the delay.
     */
    interface OnTabBarItemClickListener {
        fun onTabBarItemClick(tabBarTabItemOptions: TabBarOptions)
    }
}
