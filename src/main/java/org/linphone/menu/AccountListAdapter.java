/*
 * Builds the side menu's list of secondary accounts: every proxy config of the core except the
 * default one, each shown as its URI with a registration LED. The list is read once, in the
 * constructor, so a changed set of accounts needs a new adapter, as refreshAccounts creates. Each
 * row is tagged with the SettingsManager index of the account whose sip:username@domain string
 * equals the row's URI. The fragment's click handler reads that tag to open account settings.
 */
package org.linphone.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.List;

import org.linphone.CoreManager;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.settings.SettingsManager;

class AccountListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Non-default proxy configs in core order. An adapter position indexes this list, which is not
     * the SettingsManager account index.
     */
    private List<ProxyConfig> accounts;

    AccountListAdapter(Context context) {
        this.context = context;
        accounts = new ArrayList<>();
        loadAccounts();
    }

    /**
     * The comparisons use ==, so a null state falls through to the disconnected LED like any other
     * unlisted state.
     */
    private int getStatusIcon(RegistrationState state) {
        try {
            if (state == RegistrationState.Ok) {
                return R.drawable.led_connected;
            } else if (state == RegistrationState.Progress) {
                return R.drawable.led_inprogress;
            } else if (state == RegistrationState.Failed) return R.drawable.led_error;
            else return R.drawable.led_disconnected;
        } catch (Exception e) {
            Log.e(e);
            return R.drawable.led_disconnected;
        }
    }

    private void loadAccounts() {
        accounts = new ArrayList<>();
        Core core = CoreManager.getCore();
        for (ProxyConfig account : core.getProxyConfigList()) {
            // This is a reference comparison against the default config; when there is no default,
            // every config is kept.
            if (account != core.getDefaultProxyConfig()) {
                accounts.add(account);
            }
        }
    }

    @Override
    public int getCount() {
        if (accounts != null) {
            return accounts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        ProxyConfig account = accounts.get(position);
        return account;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProxyConfig account = (ProxyConfig) getItem(position);
        View view = convertView;
        if (view == null) {
            view =
                    LayoutInflater.from(context)
                            .inflate(R.layout.side_menu_account_cell, parent, false);
        }

        ImageView accountStatus = view.findViewById(R.id.account_status);
        TextView accountAddress = view.findViewById(R.id.account_address);

        String address = account.getIdentityAddress().asStringUriOnly();
        accountAddress.setText(address);
        int accountCount = SettingsManager.getInstance().getAccountCount();
        // A recycled row keeps its old tag unless it is cleared.
        view.setTag(null);
        for (int i = 0; i < accountCount; i++) {
            SettingsManager manager = SettingsManager.getInstance();
            if (("sip:" + manager.getUsername(i) + "@" + manager.getDomain(i)).equals(address)) {
                // Tag the row with the matching account index for the click handler
                view.setTag(i);
                break;
            }
        }

        accountStatus.setImageResource(getStatusIcon(account.getState()));

        return view;
    }
}
