/*
 * Exercises the side menu as it appears inside AboutUsActivity. In setUp a default SIP account is
 * added to the core by hand and the loginSuccess flag is set, then the screen is built once into
 * the shared screen field. Entries are clicked by list position, and each test reads the intent
 * started or the latest dialog. The tests cover the nine entries, the default and other accounts
 * leading to their settings, and disconnect.
 */
package org.linphone.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.TestSupport;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.enhancements.AboutUsActivity;
import org.linphone.enhancements.HelpActivity;
import org.linphone.enhancements.LoginActivity;
import org.linphone.enhancements.MySettingsActivity;
import org.linphone.enhancements.PrefsManager;
import org.linphone.enhancements.WelcomeMenuActivity;
import org.linphone.xmpp.views.activity.ChatDashbaord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SideMenuFragmentTest {
    /**
     * Built last in setUp, after the account exists, so the menu header already shows the default
     * account.
     */
    private AboutUsActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.loggedInAs("alice");
        Core core = CoreManager.getCore();
        // The account is added and made default straight on the core instead of through the login
        // screen.
        ProxyConfig alice = core.createProxyConfig();
        alice.setIdentityAddress(Factory.instance().createAddress("sip:alice@localhost"));
        core.addProxyConfig(alice);
        core.setDefaultProxyConfig(alice);
        // Sets the same flag that disconnect clears, so the disconnect test can see it turn false.
        PrefsManager.getInstance(TestSupport.app()).putBoolean("loginSuccess", true);
        screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    private Intent click(int position) {
        ListView items = screen.findViewById(R.id.item_list);
        // Passes a null row view. The tests pass this way, so the menu chooses its action from the
        // position alone.
        items.performItemClick(null, position, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreenOrSendsItsIntent() {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Nine entries, at positions 0 to 8, in the order the clicks below follow.
        assertEquals(9, ((ListView) screen.findViewById(R.id.item_list)).getAdapter().getCount());

        assertEquals(WelcomeMenuActivity.class.getName(), target(click(0)));
        assertEquals(ChatDashbaord.class.getName(), target(click(1)));
        assertEquals(MySettingsActivity.class.getName(), target(click(2)));
        // Position 3 shares through a chooser, and position 4 views a web page.
        assertEquals(Intent.ACTION_CHOOSER, click(3).getAction());
        assertEquals(Intent.ACTION_VIEW, click(4).getAction());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The repeat click at 4 shows the menu handles that and the screen
        // keeps running.
        shadowOf(TestSupport.app()).checkActivities(true);
        click(4); // with no browser nothing opens, and the screen stays
        // Turned off again so the remaining entries can start their screens without intent
        // resolution.
        shadowOf(TestSupport.app()).checkActivities(false);
        assertEquals(HelpActivity.class.getName(), target(click(5)));
        assertEquals(AboutUsActivity.class.getName(), target(click(6)));
        // Position 7 is disconnect. Answering no keeps the account, so the exit check below runs
        // on an unchanged screen.
        click(7);
        Dialog disconnect = ShadowDialog.getLatestDialog();
        assertTrue(disconnect.isShowing());
        disconnect.findViewById(R.id.btn_no).performClick();
        // Position 8 asks to exit, and yes finishes the screen.
        click(8);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.are_you_sure_u_want_to_exit), ((TextView) exit.findViewById(R.id.txt_dia)).getText().toString());
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDefaultAccountAndTheOthersOpenTheirSettings() {
        ProxyConfig bob = CoreManager.getCore().createProxyConfig();
        bob.setIdentityAddress(Factory.instance().createAddress("sip:bob@localhost"));
        CoreManager.getCore().addProxyConfig(bob);
        // refreshViews reads the core's accounts again, so the account just added appears without
        // rebuilding the screen.
        screen.refreshViews();

        // The display name shown is the user part of the default identity address.
        assertEquals("alice", ((TextView) screen.findViewById(R.id.main_account_display_name)).getText().toString());
        assertEquals("sip:alice@localhost", ((TextView) screen.findViewById(R.id.main_account_address)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_account_status).getVisibility());
        screen.findViewById(R.id.default_account).performClick();
        // The default account header opens settings with index 0.
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("Account", -1));

        ListView others = screen.findViewById(R.id.accounts_list);
        assertEquals(View.VISIBLE, others.getVisibility());
        // The other-accounts list holds every account except the default, so with two accounts it
        // has one row.
        assertEquals(1, others.getAdapter().getCount());
        View row = others.getAdapter().getView(0, null, others);
        assertEquals("sip:bob@localhost", ((TextView) row.findViewById(R.id.account_address)).getText().toString());
        // The second account was added after the default, so it sits at core index 1 although its
        // row is at position 0.
        others.performItemClick(row, 0, 0);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, settings.getIntExtra("Account", -1));

        // The settings intent is passed straight to a new settings screen. That screen shows the
        // user, domain and state of the account at index 1.
        MySettingsActivity bobSettings = Robolectric.buildActivity(MySettingsActivity.class, settings).setup().get();
        assertEquals("bob", ((TextView) bobSettings.findViewById(R.id.settings_username)).getText().toString());
        assertEquals("localhost", ((TextView) bobSettings.findViewById(R.id.settings_domain)).getText().toString());
        assertEquals("Ok", ((TextView) bobSettings.findViewById(R.id.settings_state)).getText().toString());
    }

    @Test
    public void disconnectYesRemovesTheAccountsAndOpensLogin() {
        // Yes at position 7 removes every proxy config, clears loginSuccess, opens login and
        // finishes.
        click(7);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(0, CoreManager.getCore().getProxyConfigList().length);
        assertFalse(PrefsManager.getInstance(screen).getBoolean("loginSuccess"));
        assertEquals(LoginActivity.class.getName(), target(shadowOf(screen).getNextStartedActivity()));
        assertTrue(screen.isFinishing());
    }
}
