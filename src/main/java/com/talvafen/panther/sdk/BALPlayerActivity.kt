/*
 * Hosts the SDK's main screen: a tab bar whose selection swaps fragments in
 * R.id.fragmentContainer, plus detail screens pushed onto the back stack. While alive it publishes
 * itself in BALPlayerApplication.balPlayerActivity, and it clears that reference on destroy.
 */
package com.talvafen.panther.sdk

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talvafen.panther.sdk.commons.entities.TabBarOptions
import com.talvafen.panther.sdk.commons.ui.widget.BALTabBarView
import com.talvafen.panther.sdk.feature.settings.ui.SettingsEditControlCenterFragment
import com.talvafen.panther.sdk.feature.settings.ui.SettingsEditUserInfoFragment
import com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist.FragmentPlaylist
import com.talvafen.panther.sdk.ui.fragment.homefragment.HomeFragment

/** The SDK's main screen: the tab bar and the selected tab's screen. */
internal class BALPlayerActivity : AppCompatActivity(), BALTabBarView.OnTabBarItemClickListener {

    private lateinit var tabBar: BALTabBarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BALPlayerApplication.balPlayerActivity = this
        setContentView(R.layout.activity_bal_player)
        tabBar = findViewById(R.id.tabBar)
        tabBar.setOnTabBarItemClickListener(this)
        // Runs after the listener is registered, so the initial selection can reach
        // onTabBarItemClick.
        showFirstTab()
    }

    fun showFirstTab() = tabBar.selectTheFirstTab()

    override fun onTabBarItemClick(tabBarTabItemOptions: TabBarOptions) {
        val fragment = when (tabBarTabItemOptions) {
            TabBarOptions.HOME -> HomeFragment()
            TabBarOptions.FOR_ME -> SettingsEditControlCenterFragment()
            else -> return
        }
        // Tab switches are not added to the back stack, so back does not return to the previous
        // tab.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    /** The control center's "edit user info" entry (android:onClick in its layout). */
    fun openEditUserInfo(view: View) {
        // Added to the back stack so that back returns to the control center.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, SettingsEditUserInfoFragment())
            .addToBackStack(null).commit()
    }

    /** A tapped playlist row's screen (BALPlayerManager.openAlbum); playback starts beside it. */
    fun openPlaylist(albumId: Int) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, FragmentPlaylist.newInstance(albumId))
            .addToBackStack(null).commit()
    }

    override fun onDestroy() {
        // Cleared only while it still points at this instance, so a newer activity that has
        // already registered keeps its entry.
        if (BALPlayerApplication.balPlayerActivity === this) BALPlayerApplication.balPlayerActivity = null
        super.onDestroy()
    }
}
