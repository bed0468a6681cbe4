/*
 * Keeps one progress spinner for the whole process. A caller first passes a non-null activity to
 * setActivity, since showProgress reads it. showProgress replaces any visible spinner with a new
 * one that cannot be cancelled, and dismissProgress hides it. Every caller shares the same
 * activity and spinner.
 */
package org.linphone.support;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingDialog {

    private static final LoadingDialog ourInstance = new LoadingDialog();
    private KProgressHUD progressHud;
    private Activity activity;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        return ourInstance;
    }

    public void dismissProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    public LoadingDialog setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void showProgress() {
        // When the activity is finishing, nothing is shown.
        if (!activity.isFinishing()) {
            // The old spinner is dismissed first, so only one is ever visible.
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
                progressHud = null;
            }
            try {
                KProgressHUD hud = KProgressHUD.create(activity);
                hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.setCancellable(false);
                hud.setAnimationSpeed(2);
                hud.setDimAmount(0.5f);
                hud.show();
                // Stored only after show() succeeds, so a failed create leaves no spinner
                // reference.
                progressHud = hud;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
