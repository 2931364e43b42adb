/*
 * Shows a vertical list of recently played highlights under an optional title, and hides the whole
 * view when there is nothing to show. setup builds the items from the section's own items, sorted
 * by HighlightListHelper, and falls back to the section's display items when sorting yields none.
 * forceList instead reloads the items from BALRecentlyPlayedUtils on an IO coroutine, then
 * switches to the main thread to show either an empty view or the list. Both paths end in
 * bindList, which reads the items field, so the items must be assigned before it runs.
 */
package com.talvafen.panther.sdk.feature.sections.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvafen.commons.R
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.utils.VerticalSpaceItemDecoration
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.commons.utils.BALRecentlyPlayedUtils
import com.talvafen.panther.sdk.databinding.HeaderListLayoutBinding
import com.talvafen.panther.sdk.extensions.gone
import com.talvafen.panther.sdk.extensions.visible
import com.talvafen.panther.sdk.feature.sections.adapter.RecentlyPlayedAdapter
import com.talvafen.panther.sdk.ui.fragment.homefragment.HighlightListHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecentlySectionView @JvmOverloads constructor(
    context: Context

) : BALSectionsView(context) {

    /**
     * Inflated with attachToParent true, so the header layout becomes a child of this view.
     */
    private lateinit var binding: HeaderListLayoutBinding
    /**
     * Only decides whether the title is shown when there are items; the text is set either way.
     */
    var showTitle = true

    init {
        binding = HeaderListLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private lateinit var items: ArrayList<DisplayHighlight>
    private val itemSpacing = resources.getDimensionPixelSize(R.dimen.balMarginLarge)
    /**
     * Built once per view and reused on every rebind, so repeated binds do not stack spacing.
     */
    private val spaceDecoration = VerticalSpaceItemDecoration(itemSpacing)

    /**
     * Each call builds a new adapter from timeLine and the current connection state, then swaps it
     * onto the list.
     */
    private fun bindList(title: String) {
        val adapter = RecentlyPlayedAdapter(
            sectionItem = timeLine,
            sectionView = this,
            isConnected = isDeviceConnected()
        )

        // With no items, the whole root is hidden and the title is cleared, not just the list.
        if (items.size < 1) {
            binding.root.visibility = View.GONE
            adapter.setItems(arrayListOf())
            binding.recentlyList.gone()

            binding.txtTitleRecent.visibility = GONE
            binding.txtTitleRecent.text = ""
        } else {
            binding.root.visibility = View.VISIBLE
            adapter.setItems(items)
            binding.recentlyList.visible()

            // For example, showTitle false with the title "Recent" hides the header but still
            // stores its text; an empty title is hidden even when showTitle is true.
            binding.txtTitleRecent.visibility =
                if (showTitle && title.isNotEmpty()) VISIBLE else GONE
            binding.txtTitleRecent.text = title
        }
        binding.recentlyList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        spaceDecoration.applyDecorationOnce(binding.recentlyList)
        binding.recentlyList.adapter = adapter
    }



    /**
     * Unlike bindList, an empty result here keeps the root visible and shows emptyView.
     */
    fun forceList(title: String, count: Int = 3) {

        GlobalScope.launch(Dispatchers.IO) {
            items = BALRecentlyPlayedUtils.getRecentlyPlayedItems(
                context,
                timeLine
            )
            GlobalScope.launch(Dispatchers.Main) {
                if (items.isEmpty()) {
                    // The root may still be hidden by a setup that found no items.
                    binding.root.visible()
                    binding.emptyView.visible()
                    binding.recentlyList.gone()
                    binding.txtTitleRecent.gone()
                } else {
                    binding.emptyView.gone()
                    binding.recentlyList.visible()
                    // bindList then applies the showTitle and empty-title rule, which can hide the
                    // title again.
                    binding.txtTitleRecent.visible()
                    bindList(title)
                }
            }
        }


    }

    override fun setup(section: Section) {
        super.setup(section)
        // A null items list is sorted as empty.
        items = HighlightListHelper.sortHighlights(
            context,
            section.items ?: arrayListOf(),
            timeLine
        )

        // The display items are used only when sorting produced nothing; they are copied into a
        // new ArrayList.
        if (items.isEmpty() && !section.displayItems.isNullOrEmpty()) {
            section.displayItems
                ?.let { items = ArrayList(it) }
        }
        bindList(section.title ?: "")
    }
}
