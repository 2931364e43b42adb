/*
 * Base vertical LinearLayout for timeline sections: setup stores the section for subclasses to
 * extend, and isDeviceConnected checks the network through BALConnectivityUtils.
 */
package com.talvafen.panther.sdk.commons.ui.widget

import android.content.Context
import android.widget.LinearLayout
import com.talvafen.commons.api.pojo.response.timeline.Section
import com.talvafen.commons.utils.BALConnectivityUtils

/** Base of the home timeline's section views. */
open class BALSectionsView(context: Context) : LinearLayout(context) {

    /** The section shown, set by [setup]. */
    var timeLine: Section? = null
        private set

    init {
        orientation = VERTICAL
    }

    open fun setup(section: Section) {
        // Overrides must call super so that timeLine gets set.
        timeLine = section
    }

    fun isDeviceConnected(): Boolean = BALConnectivityUtils.isInternetAvailable(context)
}
