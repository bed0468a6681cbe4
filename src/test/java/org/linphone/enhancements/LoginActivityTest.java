/*
 * Checks the login screen, starting each test from a new process. A full login stores the typed
 * credentials under both XMPP and VOICE keys, adds a registered default SIP account, opens the
 * welcome menu and finishes. A later start skips the form entirely. An empty field stops the login
 * before anything is stored or started.
 */
package org.linphone.enhancements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.graystork.wowitelphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.TestSupport;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.support.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // No login here, since each test logs in itself with its own field values through
        // TestSupport.logIn.
        TestSupport.newProcess();
    }

    /**
     * Returns null when nothing was started, so a test can assert that no screen opened.
     */
    private static String startedActivity(LoginActivity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loginSavesTheCredentialsAddsTheDefaultAccountAndStaysForTheNextStart() throws Exception {
        LoginActivity login = TestSupport.logIn("alice", "alicepass", "localhost");

        // One user name, password and domain feed both key sets, and the domain is also stored as
        // the XMPP host.
        assertEquals("alice", PreferenceHelper.getPreferences().getString("XMPP_User_Name", ""));
        assertEquals("alicepass", PreferenceHelper.getPreferences().getString("XMPP_Password_Name", ""));
        assertEquals("localhost", PreferenceHelper.getPreferences().getString("XMPP_XmppDomain_Name", ""));
        assertEquals("localhost", PreferenceHelper.getPreferences().getString("XMPP_Host_Name", ""));
        assertEquals("alice", PreferenceHelper.getPreferences().getString("VOICE_extension", ""));
        assertEquals("alicepass", PreferenceHelper.getPreferences().getString("VOICE_Password_Name", ""));
        assertEquals("localhost", PreferenceHelper.getPreferences().getString("VOICE_Domain_Name", ""));
        ProxyConfig account = CoreManager.getCore().getDefaultProxyConfig();
        // The identity is assembled as sip:user@domain from the typed user and domain fields.
        assertEquals("sip:alice@localhost", account.getIdentityAddress().asStringUriOnly());
        assertEquals(RegistrationState.Ok, account.getState());
        assertEquals(WelcomeMenuActivity.class.getName(), startedActivity(login));
        assertTrue(login.isFinishing());

        // The second LoginActivity must forward straight to the menu without inflating its form,
        // which is why the login button is absent.
        TestSupport.newProcess(); // a new start: a new core reads the same config file
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(WelcomeMenuActivity.class.getName(), startedActivity(again));
        assertNull(again.findViewById(R.id.login_button));
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSavesNothing() {
        // Only the password is empty, so only the password field carries the required-field error.
        LoginActivity login = TestSupport.logIn("alice", "", "localhost");

        assertEquals(login.getString(R.string.field_required), ((EditText) login.findViewById(R.id.login_password)).getError());
        // An error stops everything: no preference key, no proxy config and no started screen.
        assertFalse(PreferenceHelper.getPreferences().contains("XMPP_User_Name"));
        assertEquals(0, CoreManager.getCore().getProxyConfigList().length);
        assertNull(startedActivity(login));
    }
}
