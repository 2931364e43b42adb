// Stand-in for androidx.viewbinding's ViewBinding interface (the Android build plugin's viewbinding artifact is not served here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
