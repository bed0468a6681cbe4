// Stand-in for an unknown font library (not served), under the names the app calls: a_2.a(context)
// gives the setup b_2, whose b(fontPath) names an asset font and a() makes it the app's default.
package d.f.a;

import android.content.Context;

public class a_2 {
    public static b_2 a(Context context) {
        return new b_2(context);
    }
}
