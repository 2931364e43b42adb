/*
 * Shows rows of DisplayHighlight items with a title and subtitle. setItems swaps in the caller's
 * list and redraws every row. A tap on a row first records the item as recently played, then asks
 * BALPlayerManager to open its album, which starts playback.
 */
package com.talvafen.panther.sdk.feature.sections.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvafen.commons.api.pojo.response.timeline.DisplayHighlight
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.commons.utils.BALRecentlyPlayedUtils
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager

/** Rows of a highlight or recently-played section; a tap (online) records the item and opens its album. */
class RecentlyPlayedAdapter(
    val sectionItem: Section?,
    private val sectionView: BALSectionsView,
    private val isConnected: Boolean
) : RecyclerView.Adapter<RecentlyPlayedAdapter.ViewHolder>() {

    /**
     * Holds the caller's list itself rather than a copy, so later changes to that list appear on
     * the next rebind.
     */
    private var items = arrayListOf<DisplayHighlight>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txtTitle)
        val subtitle: TextView = view.findViewById(R.id.txtSubtitle)
    }

    fun setItems(items: ArrayList<DisplayHighlight>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recently_played, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.itemView.setOnClickListener {
            // isConnected is fixed when the adapter is built, so rows stay inert after the device
            // goes online until a new adapter replaces this one.
            if (!isConnected) return@setOnClickListener
            BALRecentlyPlayedUtils.addRecentlyPlayedItem(sectionView.context, item)
            BALPlayerManager.getInstance().openAlbum(sectionView.context, item.albumId)
        }
    }

    override fun getItemCount() = items.size
}
