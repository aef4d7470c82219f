// Stand-in for the data-binding runtime's androidx.databinding.DataBindingUtil (not served): sets an
// activity's content from a layout and returns that layout's generated binding.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mifeng.ui.R;
import com.mifeng.ui.databinding.LoginlistDialogLayoutBinding;

public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (layoutId == R.layout.loginlist_dialog_layout) {
            return (T) LoginlistDialogLayoutBinding.bind(root);
        }
        throw new IllegalArgumentException("no binding for layout " + activity.getResources().getResourceName(layoutId));
    }
}
