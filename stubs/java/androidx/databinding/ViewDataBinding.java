// Stand-in for the data-binding runtime's androidx.databinding.ViewDataBinding (not served): the base
// of a generated binding, holding the layout's root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        this.mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
