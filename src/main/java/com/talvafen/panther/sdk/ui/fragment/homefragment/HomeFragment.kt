/*
 * Builds the home tab from the backend timeline. onCreateView makes an empty vertical column
 * inside a scroll view, and onViewCreated fetches the sections off the main thread. It appends one
 * view for each section type it knows, in the order received. A failed fetch or unknown types
 * leave nothing on screen.
 */
package com.talvafen.panther.sdk.ui.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.panther.sdk.commons.ui.widget.BALSectionsView
import com.talvafen.panther.sdk.feature.favorites.FavoritesSectionView
import com.talvafen.panther.sdk.feature.sections.ui.NativeAdSectionView
import com.talvafen.panther.sdk.feature.sections.ui.RecentlySectionView
import com.talvafen.panther.sdk.feature.sections.ui.ReviveSectionView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The HOME tab: one section view per section of the backend's timeline. */
class HomeFragment : Fragment() {

    private lateinit var sectionsContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A scroll view holds a single child, so the sections stack in this vertical column and
        // the column scrolls as a whole.
        sectionsContainer = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return NestedScrollView(requireContext()).apply { addView(sectionsContainer) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val sections = withContext(Dispatchers.IO) {
                BALApiClient.get("timeline", Array<Section>::class.java)
            } ?: return@launch
            // mapNotNull drops the sections that sectionView returns null for; each remaining view
            // is added below the previous one.
            sections.mapNotNull { sectionView(it) }.forEach { sectionsContainer.addView(it) }
        }
    }

    private fun sectionView(section: Section): BALSectionsView? {
        val context = requireContext()
        // The type string must match exactly; any other spelling or case yields null, and the
        // section is skipped.
        return when (section.type) {
            // A section without items of its own lists what the user played recently.
            "recently" -> RecentlySectionView(context).apply {
                // Applies only when both item lists are null or empty; a missing title is passed
                // as an empty string.
                if (section.items.isNullOrEmpty() && section.displayItems.isNullOrEmpty()) forceList(section.title ?: "")
                else setup(section)
            }
            "revive" -> ReviveSectionView(context).apply { setup(section) }
            "native_ad" -> NativeAdSectionView(context).apply { setup(section) }
            "favorites" -> FavoritesSectionView(context).apply { setup(section) }
            else -> null
        }
    }
}
