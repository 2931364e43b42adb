package com.talvafen.panther.sdk.feature.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.BALPlayerActivity
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.databinding.HeaderListLayoutBinding
import com.talvafen.panther.sdk.extensions.gone
import com.talvafen.panther.sdk.extensions.visible

/** The user's favorites on the home screen; none are stored, so it shows its empty view. */
class FavoritesSectionView(context: Context) : BALSectionsView(context) {

    private val binding = HeaderListLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    override fun setup(section: Section) {
        super.setup(section)
        binding.txtTitleRecent.text = section.title
        showEmptyView()
    }

    fun showEmptyView() {
        binding.recentlyList.gone()
        binding.emptyView.setText(R.string.favorites_empty)
        binding.emptyView.visible()
        binding.emptyView.setOnClickListener(EmptyViewClickListener())
    }

    companion object {
        /** The click on the empty view: back to the main screen's first tab, where content is found. */
        @JvmStatic
        fun onEmptyViewClicked(view: View) {
            (view.context as? BALPlayerActivity)?.showFirstTab()
        }
    }
}
