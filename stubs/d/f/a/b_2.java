// Stand-in for an unknown font library (not served): see a_2. a() sets the asset font on every
// TextView of every activity, at each layout pass, keeping the view's bold or italic style.
package d.f.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class b_2 {
    private final Context context;
    private String fontPath;

    b_2(Context context) {
        this.context = context;
    }

    public void b(String fontPath) {
        this.fontPath = fontPath;
    }

    public void a() {
        final Typeface font = Typeface.createFromAsset(context.getAssets(), fontPath);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                final View root = activity.getWindow().getDecorView();
                root.getViewTreeObserver().addOnGlobalLayoutListener(() -> apply(root, font));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void apply(View view, Typeface font) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTypeface(font, text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), font);
            }
        }
    }
}
