/*
 * Checks the status and information screens after setUp has built a new process and logged in. The
 * first test builds each of three status screens in turn. For each one it checks the connected LED
 * and label, records the registration states a tap on the label causes, then feeds the core a
 * message-summary NOTIFY and checks the voicemail badge. It ends with the version label and the
 * back button of the app info screen. The second test checks which screen each help card opens,
 * the about text and the page the browser screen loads.
 */
package org.linphone.enhancements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.TestSupport;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() throws Exception {
        // Every assertion below depends on this order: first a new process, then a login, so each
        // screen finds a registered default account.
        TestSupport.newProcess();
        TestSupport.logIn("alice", "alicepass", "localhost");
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusScreensShowTheAccountStateReRegisterOnATapAndCountVoicemail() {
        // The array is a raw Class array, so the loop variable's type is unchecked. Each pass
        // builds a new screen and adds one more listener to the same shared core.
        for (Class<? extends Activity> screen : new Class[]{AppInfoActivity.class, TermsCondActivity.class, HowItWorksActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ImageView led = activity.findViewById(R.id.status_led);
            assertEquals(screen.getName(), R.drawable.led_connected, shadowOf(led.getDrawable()).getCreatedFromResId());
            assertEquals(activity.getString(R.string.status_connected), text(activity, R.id.status_text));

            // Listeners from earlier passes stay on the core but fill their own lists, so this
            // list holds only the states caused by this pass's tap.
            final List<RegistrationState> states = new ArrayList<>();
            CoreManager.getCore().addListener(new CoreListenerStub() {
                @Override
                public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
                    states.add(state);
                }
            });
            activity.findViewById(R.id.status_text).performClick();
            // The tap registers the account again: exactly Progress and then Ok, with no other
            // state between them.
            assertEquals("[Progress, Ok]", states.toString());

            // The badge shows the first number of "3/1", so the expected count is "3", and the
            // badge must then be visible.
            CoreManager.getCore().receiveNotify("message-summary", new Content("application", "simple-message-summary",
                    "Messages-Waiting: yes\r\nVoice-Message: 3/1 (0/0)\r\n"));
            assertEquals("3", text(activity, R.id.voicemail_count));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.voicemail).getVisibility());
        }
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("Version 1.0", text(info, R.id.version_tv));
        // Back only finishes the screen; isFinishing turns true once finish has been called.
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void helpCardsAboutAndBrowserShowTheirContent() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        int[] cards = {R.id.terms_cond, R.id.how_it_works, R.id.app_info};
        Class<?>[] screens = {TermsCondActivity.class, HowItWorksActivity.class, AppInfoActivity.class};
        for (int i = 0; i < cards.length; i++) {
            help.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(text(about, R.id.app_info_tv).contains("ABOUT ACME VOICE"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals("https://acmevoice.example/", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
