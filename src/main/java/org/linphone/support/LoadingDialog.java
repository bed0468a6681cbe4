package org.linphone.support;

import android.app.Activity;

import com.kaopiz.kprogresshud.f_2;

/**
 * Process-wide singleton holding one hud and the Activity most recently set. setActivity must come
 * before showProgress, or showProgress throws on a null activity.
 */
public class LoadingDialog {

    private static final LoadingDialog ourInstance = new LoadingDialog();
    private f_2 progressHud;
    private Activity activity;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        return ourInstance;
    }

    public void dismissProgress() {
        if (progressHud != null && progressHud.j()) {
            progressHud.i();
        }
    }

    public LoadingDialog setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showProgress() {
        // Nothing is shown for a finishing activity.
        if (!activity.isFinishing()) {
            if (progressHud != null && progressHud.j()) {
                progressHud.i();
                progressHud = null;
            }
            try {
                f_2 hud = f_2.h(activity);
                hud.n(f_2.d_2.SPIN_INDETERMINATE);
                hud.l(false);
                hud.k(2);
                hud.m(0.5f);
                hud.o();
                // Assigned only after every call on the new hud succeeds. An exception leaves the
                // earlier reference, or null, in place.
                progressHud = hud;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
