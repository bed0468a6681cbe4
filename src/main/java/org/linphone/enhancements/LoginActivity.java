/*
 * Decides at launch between skipping to WelcomeMenuActivity and showing the login form. A
 * successful login writes the credentials to shared preferences under both XMPP and VOICE keys. It
 * also registers them as SIP auth info and a new default proxy config on the shared Core and sets
 * the loginSuccess flag. It then starts the XMPP service and its worker before opening home.
 */
package org.linphone.enhancements;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.graystork.wowitelphone.R;

import org.linphone.CoreManager;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.support.PreferenceHelper;

/**
 * The launcher. A logged-in user with a default SIP account goes straight to the home menu;
 * otherwise the form takes the username (the extension), the password and the domain, saves them
 * for SIP and XMPP and adds the SIP account as the default.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText username;
    private EditText password;
    private EditText domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the flag and a default account are required, so a flag left set without an account
        // still shows the form.
        if (PrefsManager.getInstance(this).getBoolean("loginSuccess") && CoreManager.getCore().getDefaultProxyConfig() != null) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        domain = findViewById(R.id.login_domain);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        String host = domain.getText().toString().trim();
        // Checks in form order and marks only the first empty field: with username filled and
        // password empty, only password gets the error. The password is not trimmed.
        EditText empty = user.isEmpty() ? username : pass.isEmpty() ? password : host.isEmpty() ? domain : null;
        if (empty != null) {
            empty.setError(getString(R.string.field_required));
            return;
        }
        PreferenceHelper.getEditor()
                .putString("XMPP_User_Name", user).putString("XMPP_Password_Name", pass)
                .putString("XMPP_XmppDomain_Name", host).putString("XMPP_Host_Name", host)
                .putString("VOICE_extension", user).putString("VOICE_Password_Name", pass).putString("VOICE_Domain_Name", host)
                .commit();
        Core core = CoreManager.getCore();
        // Passes the user as username, no user id, ha1 or realm, and the host as the auth domain.
        core.addAuthInfo(Factory.instance().createAuthInfo(user, null, pass, null, null, host));
        ProxyConfig account = core.createProxyConfig();
        account.setIdentityAddress(Factory.instance().createAddress("sip:" + user + "@" + host));
        core.addProxyConfig(account);
        core.setDefaultProxyConfig(account);
        PrefsManager.getInstance(this).putBoolean("loginSuccess", true);
        openHome();
    }

    /** The XMPP service connects, and the worker keeps starting it again. */
    private void openHome() {
        Wowitel.getInstance().startMyService();
        Wowitel.getInstance().startMyServiceViaWorker();
        startActivity(new Intent(this, WelcomeMenuActivity.class));
        // finish() keeps login off the back stack below the home menu.
        finish();
    }
}
