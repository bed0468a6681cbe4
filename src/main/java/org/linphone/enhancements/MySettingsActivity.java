/*
 * Reuses MainActivity's layout, adds an account_settings view into its fragmentContainer, and
 * fills it from SettingsManager and the Core's proxy config list.
 */
package org.linphone.enhancements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import org.linphone.CoreManager;
import org.linphone.activities.MainActivity;
import org.linphone.settings.SettingsManager;

/** The username, domain and registration state of the account at index "Account" (else the default). */
public class MySettingsActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no "Show" extra, super.onCreate places no dial pad, since this class is not
        // MainActivity itself, so the container is still empty here.
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.account_settings, null, false);
        ((LinearLayout) findViewById(R.id.fragmentContainer)).addView(view, new LinearLayout.LayoutParams(-1, -1));
        updateTitle(getString(R.string.menu_settings));

        SettingsManager settings = SettingsManager.getInstance();
        int index = getIntent().getIntExtra("Account", settings.getDefaultAccountIndex());
        TextView username = findViewById(R.id.settings_username);
        // Index -1 (no default account) or an index past the list shows the no-account text and
        // leaves domain and state unset.
        if (index < 0 || index >= settings.getAccountCount()) {
            username.setText(R.string.no_account);
            return;
        }
        username.setText(settings.getUsername(index));
        ((TextView) findViewById(R.id.settings_domain)).setText(settings.getDomain(index));
        ((TextView) findViewById(R.id.settings_state)).setText(CoreManager.getCore().getProxyConfigList()[index].getState().name());
    }
}
