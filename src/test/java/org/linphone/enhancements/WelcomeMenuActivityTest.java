/*
 * Drives the home tile menu after a login that includes a SIP account. Each call to tap builds a
 * new WelcomeMenuActivity into the shared home field, clicks one tile and returns the intent that
 * was started. Later assertions can therefore read the last screen built. The tests cover each
 * tile's target and extras, the explanation shown for texting without the contacts permission,
 * exit on a double back press, logout from a confirmation dialog, and automatic logout on resume
 * when no default account exists.
 */
package org.linphone.enhancements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.graystork.wowitelphone.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.TestSupport;
import org.linphone.activities.MainActivity;
import org.linphone.contacts.ContactsActivity;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.views.activity.ChatDashbaord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMenuActivityTest {
    /**
     * Set by tap or directly by a test. The logout test reads it after tap returns, to query
     * PrefsManager and the started activity.
     */
    private WelcomeMenuActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.loggedInWithSip("alice");
    }

    /**
     * A new screen on every call keeps an intent started by an earlier screen out of the result.
     * Returns null when the tile started nothing.
     */
    private Intent tap(int tile) {
        home = Robolectric.buildActivity(WelcomeMenuActivity.class).setup().get();
        home.findViewById(tile).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachTileOpensItsScreenOrSendsItsIntent() {
        // Granted before any tap because the texting tile opens the chat screen only with
        // READ_CONTACTS. Without it, a dialog appears instead, as the next test shows.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Intent history = tap(R.id.history_rl);
        assertEquals(MainActivity.class.getName(), target(history));
        // History and the dialpad both open MainActivity and differ only in the Show extra.
        assertEquals("history", history.getStringExtra("Show"));
        assertEquals("dialer", tap(R.id.dailpad_rl).getStringExtra("Show"));
        assertEquals(ContactsActivity.class.getName(), target(tap(R.id.contacts_rl)));
        // Opening contacts from here also sets isFromHome, which the contacts screen can read.
        assertTrue(PreferenceHelper.getPreferences().getBoolean("isFromHome", false));
        Intent settings = tap(R.id.settings_rl);
        assertEquals(MySettingsActivity.class.getName(), target(settings));
        // Settings opens for account index 0, the same index the default account uses in the side
        // menu.
        assertEquals(0, settings.getIntExtra("Account", -1));
        Intent browser = tap(R.id.brwser_rl);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://acmevoice.example/", browser.getDataString());
        // Sharing goes through a chooser; the wrapped intent carries the share_message string as
        // its text.
        Intent share = tap(R.id.share_rl);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_message), shared.getStringExtra(Intent.EXTRA_TEXT));
        // The texting tile consumes a pending notification JID: it opens the chat screen and
        // removes the key.
        PreferenceHelper.getEditor().putString("from_notification_jid", "bob@localhost").commit();
        assertEquals(ChatDashbaord.class.getName(), target(tap(R.id.sms_rl)));
        assertFalse(PreferenceHelper.getPreferences().contains("from_notification_jid"));
    }

    @Test
    public void textingWithoutTheContactsPermissionExplainsItInstead() {
        // READ_CONTACTS is not granted in this test, so the tile starts nothing.
        Intent started = tap(R.id.sms_rl);
        assertEquals(null, started);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Only the start of the explanation is matched, so the rest of its wording can change
        // freely.
        assertTrue(message.getText().toString().startsWith("Telephone numbers from contacts are used"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsOnceShowsTheToast() {
        home = Robolectric.buildActivity(WelcomeMenuActivity.class).setup().get();
        // One DOWN event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and does not finish.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.please_click_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Advancing the main looper 2100 ms lets the two-second window lapse. The next press then
        // counts as a first press again and must not exit.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        // This press comes within two seconds of the previous one, so the screen finishes.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutYesClearsTheCredentialsAndAccountsAndOpensLogin() {
        // The logout tile only opens a confirmation dialog, so its returned intent is ignored.
        tap(R.id.logout_rl);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        assertFalse(PreferenceHelper.getPreferences().contains("XMPP_User_Name"));
        assertFalse(PreferenceHelper.getPreferences().contains("VOICE_Password_Name"));
        // Yes clears the XMPP and VOICE credentials, the loginSuccess flag and every proxy config.
        assertFalse(PrefsManager.getInstance(home).getBoolean("loginSuccess"));
        assertEquals(0, CoreManager.getCore().getProxyConfigList().length);
        assertEquals(LoginActivity.class.getName(), target(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumedWithoutADefaultAccountItLogsOut() {
        // With no default account, setup alone, with no tap, must send the screen to login and
        // clear the credentials.
        CoreManager.getCore().setDefaultProxyConfig(null);
        home = Robolectric.buildActivity(WelcomeMenuActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), target(shadowOf(home).getNextStartedActivity()));
        assertFalse(PreferenceHelper.getPreferences().contains("XMPP_User_Name"));
    }
}
