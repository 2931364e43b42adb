/*
 * Shows one album, fetched by the id given to newInstance, and lets the user keep it offline.
 * onViewCreated loads the album JSON off the main thread, parses the Album and its tracks, and
 * fills the title and cover. Only then does it wire the offline switch. Switching on queues the
 * tracks and starts a once-a-second poll through checkDownloadProgress, which saves the album and
 * ends itself near completion. Switching off cancels the poll and deletes the stored copy.
 */
package com.talvafen.panther.sdk.ui.fragment.fragmentPlaylist

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonObject
import com.talvafen.commons.api.BALApiClient
import com.talvafen.commons.api.pojo.response.playlistdetail.DetailResponse
import com.talvafen.commons.api.pojo.response.playlistdetail.TrackListItem
import com.talvafen.commons.db.Album
import com.talvafen.commons.extensions.memoryTreatment
import com.talvafen.panther.sdk.R
import com.talvafen.panther.sdk.databinding.FragmentPlaylistBinding
import com.talvafen.panther.sdk.feature.offline.OfflineUtils
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The playlist detail screen: the album's cover and title, and the switch that keeps it offline. */
class FragmentPlaylist : Fragment() {
    lateinit var binding: FragmentPlaylistBinding
    /**
     * Set only once the album JSON arrives; the switch handlers and checkDownloadProgress read it,
     * which is why the switch listener is attached after it is set.
     */
    lateinit var currentAlbum: Album
    /**
     * Read from the arguments on every access; requireArguments throws when the fragment has no
     * arguments, and a missing key yields 0.
     */
    val albumId: Int get() = requireArguments().getInt(ARG_ALBUM_ID)
    private var tracks: List<TrackListItem> = emptyList()
    /**
     * The running poll, if any; cancelled when the switch goes off or the album is saved.
     */
    private var progressJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPlaylistBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val json = withContext(Dispatchers.IO) { BALApiClient.get("albums/$albumId", JsonObject::class.java) }
            // A null reply counts as failure: the title stays empty and the switch never gets a
            // listener.
            if (json == null) {
                Toast.makeText(requireContext(), com.talvafen.commons.R.string.somethingWentWrong, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The same JSON is parsed twice: as the Album used for display and storage, and as
            // DetailResponse for its track list.
            currentAlbum = BALApiClient.gson.fromJson(json, Album::class.java)
            tracks = BALApiClient.gson.fromJson(json, DetailResponse::class.java).tracks
            binding.title.text = currentAlbum.name_display
            loadCover()
            // The listener is attached after this call, so whatever it does to the switch reaches
            // neither downloadAlbum nor deleteOfflineCopy.
            checkOfflineSwitch(OfflineUtils.isContentStored(requireContext(), albumId))
            binding.offlineSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) downloadAlbum() else {
                    // The poll is cancelled before the delete, so a later tick at 99% or more
                    // cannot save the album again.
                    progressJob?.cancel()
                    deleteOfflineCopy()
                }
            }
        }
    }

    private fun loadCover() {
        // Glide calls back on its own thread: the bodies run on the main thread.
        Glide.with(this).asBitmap().memoryTreatment().load(currentAlbum.cover_image_url)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    lifecycleScope.launch { setAlbumOnLoadFailed() }
                    // Returning true marks the failure handled, so Glide does not pass it on to
                    // the submitted target.
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    lifecycleScope.launch { setAlbumOnResourceReady(resource) }
                    return true
                }
            })
            .submit()
    }

    /** Queues the album's tracks and polls the download progress every second until it is saved. */
    private fun downloadAlbum() {
        BALExoDownloadManager.instance(requireContext()).addExoDownload(ArrayList(tracks), showNotification = true)
        // Launched in the view's scope, so polling stops when the view is destroyed; kept in
        // progressJob so the switch and onPlaylistSaved can stop it.
        progressJob = viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                // The first check runs at once and later ones every 1000 ms; the loop ends only
                // through cancellation, which takes effect at delay.
                checkDownloadProgress()
                delay(1000)
            }
        }
    }

    /**
     * Called from checkDownloadProgress inside the poll itself: cancelling here ends the loop at
     * its next delay, so no further tick runs.
     */
    fun onPlaylistSaved() {
        progressJob?.cancel()
        binding.offlineSwitch.text = getString(R.string.bal_offline_saved)
    }

    fun updateProgress(progress: Int) {
        binding.offlineSwitch.text = getString(R.string.bal_offline_progress, progress)
    }

    /** Light title over dark covers and dark title over light ones. */
    fun setupToolbarIconsColor(bitmap: Bitmap) {
        // Scaling to 1x1 with filtering blends the cover into one pixel, roughly its average
        // colour; calculateLuminance gives 0 to 1. A red average (255, 0, 0) gives about 0.21, so
        // the title turns white, and a grey (200, 200, 200) gives about 0.58, so it turns black.
        val average = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0)
        binding.title.setTextColor(if (ColorUtils.calculateLuminance(average) < 0.5) Color.WHITE else Color.BLACK)
    }

    companion object {
        private const val ARG_ALBUM_ID = "albumId"

        fun newInstance(albumId: Int) = FragmentPlaylist().apply { arguments = bundleOf(ARG_ALBUM_ID to albumId) }
    }
}
