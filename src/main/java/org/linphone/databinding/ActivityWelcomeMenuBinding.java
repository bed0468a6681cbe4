/*
 * Binds the welcome-menu layout, which has no variables or observables: the only work is finding
 * mainLayout once in the constructor.
 */
package org.linphone.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.graystork.wowitelphone.R;

/** What the data-binding compiler would generate for activity_welcome_menu: no variables, mainLayout. */
public class ActivityWelcomeMenuBinding extends ViewDataBinding {
    public final RelativeLayout mainLayout;

    public ActivityWelcomeMenuBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local field ids, so nothing is ever observed and onFieldChange and executeBindings
        // have nothing to do.
        super(bindingComponent, root, 0);
        mainLayout = root.findViewById(R.id.mainLayout);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells callers that no variable id exists for this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
