/*
 * Base for the SDK's screens. A subclass supplies a view binding, and the base returns its root as
 * the fragment's view, sets the action bar's up button, then calls configureView and
 * launchScreenEvent in that order. It also adds and removes a tagged, full-size ProgressBar that
 * blocks touches while loading.
 */
package com.talvafen.panther.sdk.commons.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** Base of the SDK's screens: inflates [binding] into [containerGroup], then runs [configureView] and [launchScreenEvent]. */
abstract class BALBaseFragment : Fragment() {

    /** The parent the screen's view is inflated for. */
    var containerGroup: ViewGroup? = null
        private set

    abstract fun binding(): ViewBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        containerGroup = container
        return binding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(backBtnEnabled())
        configureView()
        launchScreenEvent()
    }

    open fun configureView() {}

    open fun launchScreenEvent() {}

    /** Whether the action bar shows a back button on this screen. */
    open fun backBtnEnabled() = false

    /** Shows a spinner that blocks touches over the screen, or over the whole activity when [fullScreen]. */
    fun showLoader(fullScreen: Boolean = false) {
        val parent = loaderParent(fullScreen)
        // The tag check makes repeated calls add only one loader per parent.
        if (parent.findViewWithTag<View>(LOADER) != null) return
        // Clickable, so taps land on the loader instead of the views beneath it.
        val loader = ProgressBar(requireContext()).apply { tag = LOADER; isClickable = true }
        parent.addView(loader, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    fun hideLoader(fullScreen: Boolean = false) {
        // Does nothing when no loader is shown. fullScreen must match the value given to
        // showLoader, because the two modes look in different parents.
        loaderParent(fullScreen).findViewWithTag<View>(LOADER)?.let { (it.parent as ViewGroup).removeView(it) }
    }

    private fun loaderParent(fullScreen: Boolean): ViewGroup =
        if (fullScreen) requireActivity().findViewById(android.R.id.content) else requireView() as ViewGroup

    private companion object {
        const val LOADER = "bal_loader"
    }
}
