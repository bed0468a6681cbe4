/*
 * A contract for a view placed in its own window: callers take its layout params, add it to a
 * WindowManager with them, and later remove it.
 */
package org.linphone.views;

import android.view.WindowManager;

/** A view that shows in its own window above other apps, such as the video call overlay. */
public interface FloatingWindow {
    void reset();

    void addToWindow(WindowManager windowManager, WindowManager.LayoutParams layoutParams);

    void removeFromWindow(WindowManager windowManager);

    WindowManager.LayoutParams getWindowManagerLayoutParams();
}
