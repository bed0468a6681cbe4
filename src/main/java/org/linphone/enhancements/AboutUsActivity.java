/*
 * Shows a fixed promotional About text inside the screen frame that MainActivity provides.
 * onCreate inflates the about layout into the inherited fragmentContainer and then renders the
 * HTML string into its text view. Resuming keeps the title in step with the fragment back stack,
 * and back at the root screen keeps the About title instead of leaving.
 */
package org.linphone.enhancements;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import org.linphone.activities.MainActivity;

public class AboutUsActivity extends MainActivity{
    /**
     * This is HTML markup: the h1, b and br tags only take effect because showAboutText passes the
     * string through Html.fromHtml. Adjacent literals are joined with nothing between them, so
     * each piece must carry its own spaces.
     */
    String aboutUsText = "<h1><b>WHY IS ACME VOICE THE BEST GLOBAL CALLING APP FOR YOU?</b><br></h1>Make high-quality global calls from anywhere in the world. All you" +
            " need is a data plan or Wi-Fi connection and you're all set to make" +
            " international calls. No more roaming charges for calling.<br> <br>" +
            "Connect with your world from anywhere from your base number. Call and" +
            " receive in-network calls using our numberless network. All you need is" +
            " dial their username/extension. All your calls are included under your monthly" +
            " flat subscription rate. Make calls to landlines, mobile lines, Google lines," +
            " Viber lines, WhatsApp lines, Skype lines, or anyone on earth with a phone" +
            " line, whether they have internet service or a mobile.<br> <br>NO MORE" +
            " Per-Minute Charges!<br>NO MORE Calling Cards!<br>NO MORE Contract!<br>" +
            "<br>And oh... you get to call in-flight too in airplane mode via Wi-Fi. Yup!" +
            " It's all here!<br> <br>Enjoy Acme Voice!!<br> <br><h1><b>ABOUT ACME VOICE</b><br></h1>Acme Voice Communications," +
            " Inc. (OTC: ACMV) is a service provider in the wireless communications and " +
            "internet industries. The company is active in various business activities for" +
            " WiFi-enabled telecommunications including unlimited mobile voice allowing global calling for a " +
            "fixed monthly rate." +
            "If you have any questions, please feel free to contact us at" +
            "  android.support@acmevoice.example";
    TextView appInfoTextView;
    public void showAboutText(){
        // Must run after the layout is added in onCreate, because app_info_tv exists only in the
        // inflated about layout.
        appInfoTextView = findViewById(R.id.app_info_tv);
        appInfoTextView.setText(Html.fromHtml(aboutUsText));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null parent means the view is not attached here; the addView below attaches it with
        // explicit size parameters.
        View view_to_inflate = inflater.inflate(R.layout.activity_about, null, false);

        LinearLayout fragementContainer = findViewById(R.id.fragmentContainer);
        fragementContainer.addView(view_to_inflate,
                new LinearLayout.LayoutParams(-1, -1));
        showAboutText();

    }
    @Override
    protected void onResume() {
        super.onResume();

        int entryCount = getFragmentManager().getBackStackEntryCount();
        if (entryCount != 0) {
            // The top entry sits at count minus one; with three entries, index 2 is read and its
            // name becomes the title.
            String tag = getFragmentManager().getBackStackEntryAt(entryCount - 1).getName();
            updateTitle(tag);
        }
    }
    @Override
    public void goBack() {
        // The inherited back handling runs when a fragment handled back or the screen is not the
        // root; otherwise the activity stays open and only the title is reset.
        if (isBackHandled() || !isRootScreen()) {
            super.goBack();
        }else{
            updateTitle(getString(R.string.aboutus));
        }
    }

}
