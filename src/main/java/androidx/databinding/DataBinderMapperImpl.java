/*
 * Maps layout ids to binding classes for DataBindingUtil: only activity_welcome_menu gets a
 * binding, an ActivityWelcomeMenuBinding built on the inflated root view. Every other lookup gives
 * null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.graystork.wowitelphone.R;

import org.linphone.databinding.ActivityWelcomeMenuBinding;

/** What the data-binding compiler would generate: DataBindingUtil's mapper for the app's one binding. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return layoutId == R.layout.activity_welcome_menu ? new ActivityWelcomeMenuBinding(bindingComponent, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A layout inflated with several root views gets no binding here, whatever its id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
