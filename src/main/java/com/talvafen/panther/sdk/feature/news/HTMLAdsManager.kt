package com.talvafen.panther.sdk.feature.news

/** HTML embeddings from the app config. */
object HTMLAdsManager {
    internal var appStartEmbedding: String? = null

    /** The HTML shown as a pre-roll at app start, if the config has one. */
    fun getAppStartEmbeddingAndroid(): String? = appStartEmbedding
}
