// Stand-in for androidx.viewbinding (not served here): the one member the generated bindings use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
