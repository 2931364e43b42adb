package com.talvafen.commons.api.pojo.response.timeline

/** A section of the home timeline; [type] picks its view: "recently", "revive", "native_ad" or "favorites". */
data class Section(
    val type: String? = null,
    val title: String? = null,
    val adProviderId: String = "0",
    val adsPlacementId: String = "",
    val items: List<DisplayHighlight>? = null,
    val displayItems: List<DisplayHighlight>? = null
)
