package com.talvafen.commons.api.pojo.response.timeline

/** A row of a highlight or recently-played list; it opens the album [albumId]. */
data class DisplayHighlight(
    val albumId: Int = 0,
    val title: String? = null,
    val subtitle: String? = null,
    val position: Int = 0
)
