/*
 * Runs the app's navigation drawer, which holds a list of menu entries, a header for the default
 * SIP account and a list of the other accounts. Menu taps are routed by comparing the tapped
 * item's text with string resources, so each entry's action follows its label. The host must call
 * setupDrawer before isMenuOpen and setMenuOpen do anything, and may call refreshAccounts only
 * after onCreateView has found the account views. Disconnecting ends the XMPP session, clears the
 * core's accounts and credentials, and replaces the activity with the login screen.
 */
package org.linphone.menu;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.graystork.wowitelphone.R;

import java.util.ArrayList;
import java.util.List;

import org.linphone.CoreManager;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.enhancements.AboutUsActivity;
import org.linphone.enhancements.Appmethods;
import org.linphone.enhancements.HelpActivity;
import org.linphone.enhancements.LoginActivity;
import org.linphone.enhancements.MySettingsActivity;
import org.linphone.enhancements.PrefsManager;
import org.linphone.enhancements.WelcomeMenuActivity;
import org.linphone.enhancements.Wowitel;
import org.linphone.utils.AddressHelper;
import org.linphone.settings.SettingsManager;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.lib.TaskCallback;
import org.linphone.xmpp.lib.XmppConnectTask;
import org.linphone.xmpp.views.activity.ChatDashbaord;

public class SideMenuFragment extends Fragment {
    /**
     * Both drawer fields stay null until setupDrawer is called; the open and close methods check
     * for that.
     */
    private DrawerLayout drawerLayout;
    private RelativeLayout menuContainer, defaultAccountView;
    private ListView accountsList;
    private ListView itemList;
    /**
     * Set in onCreateView; the disconnect path uses it to clear the stored login state.
     */
    private PrefsManager enhancementsHelper;

    /**
     * Optional; the quit row does nothing while this is null.
     */
    private OnQuitListener quitListener;

    /**
     * Fills the always-visible default account header. With no default proxy config it shows the
     * no_account text, hides the LED and removes any click listener. Otherwise it shows the URI,
     * the display name and the registration LED, and taps open settings unless a resource flag
     * disables that.
     */
    private void updateDefaultAccount() {
        defaultAccountView.setVisibility(View.VISIBLE);
        ImageView accountStatus =
                defaultAccountView.findViewById(R.id.main_account_status);
        TextView accountAddress = defaultAccountView.findViewById(R.id.main_account_address);
        TextView accountDisplayName =
                defaultAccountView.findViewById(R.id.main_account_display_name);

        ProxyConfig proxyConfig = CoreManager.getCore().getDefaultProxyConfig();

        if (proxyConfig == null) {
            accountDisplayName.setText(getString(R.string.no_account));
            accountStatus.setVisibility(View.GONE);
            accountAddress.setText("");
            defaultAccountView.setOnClickListener(null);
        } else {
            accountAddress.setText(proxyConfig.getIdentityAddress().asStringUriOnly());
            accountDisplayName.setText(
                    AddressHelper.displayName(proxyConfig.getIdentityAddress()));

            accountStatus.setImageResource(getStatusIcon(proxyConfig.getState()));
            accountStatus.setVisibility(View.VISIBLE);
            if (!getResources().getBoolean(R.bool.disable_accounts_settings_from_side_menu)) {
                defaultAccountView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The settings screen gets SettingsManager's default account
                                // index, not the proxy config itself.
                                openAccountSettings(
                                        SettingsManager.getInstance().getDefaultAccountIndex());
                            }
                        });
            }
        }
    }

    /**
     * Same mapping as in AccountListAdapter: Ok, Progress and Failed each get their own LED, and
     * every other state, null included, gets the disconnected one.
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

    /**
     * REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
     * stacking a new one, and NO_ANIMATION skips the transition.
     */
    private void setTaskFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Both paths run the same teardown. With a live XMPP connection it runs from the
     * XmppConnectTask callback; otherwise it runs at once. In both, the default proxy config is
     * cleared before auth info and proxy configs are removed. The login screen then starts, this
     * activity finishes and the stored login flag is cleared. If the core is null, only the XMPP
     * disconnect happens and the user stays on this screen.
     */
    private void disconnect() {
        if (Wowitel.getInstance().getConnection() != null) {
            XmppConnectTask xmppConnectTask =
                    new XmppConnectTask(
                            getActivity(),
                            new TaskCallback() {
                                @Override
                                public void remove() {
                                    Wowitel.getInstance().disconnectXmpp();
                                    Core core = CoreManager.getCore();
                                    if (core != null) {
                                        core.setDefaultProxyConfig(null);
                                        core.clearAllAuthInfo();
                                        core.clearProxyConfig();
                                        startActivity(
                                                new Intent()
                                                        .setClass(
                                                                getActivity(), LoginActivity.class));
                                        getActivity().finish();
                                        enhancementsHelper.clearLoginSuccess();
                                    }
                                }
                            });
            // In this branch the teardown lives only in the callback's remove(), so it waits for
            // that callback.
            xmppConnectTask.execute(Wowitel.getInstance().getConnection());
        } else {
            // There is no connection to close first, so the teardown runs directly.
            Wowitel.getInstance().disconnectXmpp();
            Core core = CoreManager.getCore();
            if (core != null) {
                core.setDefaultProxyConfig(null);
                core.clearAllAuthInfo();
                core.clearProxyConfig();
                startActivity(
                        new Intent()
                                .setClass(getActivity(), LoginActivity.class));
                getActivity().finish();
                enhancementsHelper.clearLoginSuccess();
            }
        }
    }

    /**
     * Hides the soft keyboard as a side effect of every query, and returns false until setupDrawer
     * has supplied a drawer.
     */
    public boolean isMenuOpen() {
        AppSettings.hideKeyboard(getActivity());
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Does nothing before setupDrawer has been called.
     */
    public void setMenuOpen(boolean open, boolean animate) {
        if (drawerLayout != null && menuContainer != null) {
            if (open) {
                drawerLayout.openDrawer(menuContainer, animate);
            } else {
                drawerLayout.closeDrawer(menuContainer, animate);
            }
        }
    }

    public void setupDrawer(DrawerLayout drawer, RelativeLayout menu) {
        drawerLayout = drawer;
        menuContainer = menu;
        // Every touch on the drawer hides the soft keyboard first.
        drawer.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        AppSettings.hideKeyboard(getActivity());
                        return false; // Don't do anything, just spy on events
                    }
                });
    }

    public void setQuitListener(OnQuitListener menuListener) {
        quitListener = menuListener;
    }

    public void openAboutUs() {
        Intent intent = new Intent(getActivity().getApplicationContext(), AboutUsActivity.class);
        setTaskFlags(intent);
        intent.putExtra("AboutUs", "");
        startActivity(intent);
    }

    /**
     * The Account extra is a SettingsManager account index, taken either from a row tag or from
     * the default index.
     */
    public void openAccountSettings(int accountId) {
        Intent intent =
                new Intent(getActivity().getApplicationContext(), MySettingsActivity.class);
        setTaskFlags(intent);
        intent.putExtra("Account", accountId);
        startActivity(intent);
    }

    public void openHelp() {
        Intent intent = new Intent(getActivity().getApplicationContext(), HelpActivity.class);
        setTaskFlags(intent);
        intent.putExtra("Help", "");
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The side_menu layout must contain item_list, accounts_list, default_account and
        // side_menu_quit, since each is looked up below and used without a null check.
        View view = inflater.inflate(R.layout.side_menu, container, false);
        enhancementsHelper = PrefsManager.getInstance(getActivity());

        // Nine fixed entries come first, in this order. The optional entries after them depend on
        // boolean resources.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(
                new MenuItem(
                        getResources().getString(R.string.welcome_menu), R.mipmap.home));
        menuItems.add(
                new MenuItem(
                        getResources().getString(R.string.welcome_sms), R.mipmap.sms_blue));
        menuItems.add(
                new MenuItem(
                        getResources().getString(R.string.menu_settings), R.mipmap.settings));
        menuItems.add(
                new MenuItem(
                        getResources().getString(R.string.invite_menu), R.mipmap.sidemenu_share));
        menuItems.add(new MenuItem(getResources().getString(R.string.browser), R.mipmap.browser));
        menuItems.add(new MenuItem(getResources().getString(R.string.help_menu), R.mipmap.help));
        menuItems.add(new MenuItem(getResources().getString(R.string.menu_about), R.mipmap.info));
        menuItems.add(new MenuItem(getResources().getString(R.string.disconnect_menu), R.mipmap.logout_white));
        menuItems.add(new MenuItem(getResources().getString(R.string.quit), R.mipmap.exit));

        if (getResources().getBoolean(R.bool.show_log_out_in_side_menu)) {
            menuItems.add(new MenuItem(getResources().getString(R.string.menu_logout),
                    R.drawable.quit_default));
        }

        if (!getResources().getBoolean(R.bool.hide_assistant_from_side_menu)) {
            menuItems.add(new MenuItem(getResources().getString(R.string.menu_assistant),
                    R.drawable.menu_assistant));
        }

        // This entry uses the same menu_settings text as the fixed one above, so when both are
        // present they open the same screen.
        if (!getResources().getBoolean(R.bool.hide_settings_from_side_menu)) {
            menuItems.add(new MenuItem(getResources().getString(R.string.menu_settings),
                    R.drawable.menu_options));
        }

        if (getResources().getBoolean(R.bool.enable_in_app_purchase)) {
            menuItems.add(new MenuItem(getResources().getString(R.string.inapp),
                    R.drawable.menu_options));
        }

        if (!getResources().getBoolean(R.bool.hide_recordings_from_side_menu)) {
            menuItems.add(new MenuItem(getResources().getString(R.string.menu_recordings),
                            R.drawable.menu_recordings));
        }

        itemList = view.findViewById(R.id.item_list);
        itemList.setAdapter(new SideMenuAdapter(getActivity(), R.layout.side_menu_item_cell, menuItems));
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dispatch compares the tapped item's toString() with string resources, so the
                // action follows the label, not the position. Reordering entries needs no change
                // here, and text that matches no branch does nothing.
                String name = itemList.getAdapter().getItem(position).toString();
                if (name.equals(getString(R.string.quit))) {
                    Appmethods.showExitDialog(getActivity());
                } else if (name.equals(getString(R.string.welcome_menu))) {
                    Intent intent = new Intent(getActivity(), WelcomeMenuActivity.class);
                    startActivity(intent);
                } else if (name.equals(getString(R.string.welcome_sms))) {
                    // The chat opens only when READ_CONTACTS is granted; otherwise the contacts
                    // permission dialog is shown and nothing is opened.
                    boolean hasReadPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED;
                    if (hasReadPermission) {
                        // The from_notification_jid preference is removed with a synchronous
                        // commit before the chat dashboard starts.
                        PreferenceHelper.getEditor().remove("from_notification_jid").commit();
                        Intent intent = new Intent(getActivity(), ChatDashbaord.class);
                        startActivity(intent);
                    } else {
                        AppSettings.showContactsPermissionDialog(getActivity());
                    }
                } else if (name.equals(getString(R.string.menu_settings))) {
                    Intent intent = new Intent(getActivity(), MySettingsActivity.class);
                    startActivity(intent);
                } else if (name.equals(getString(R.string.menu_about))) {
                    openAboutUs();
                } else if (name.equals(getString(R.string.invite_menu))) {
                    Appmethods.shareApp(getActivity());
                } else if (name.equals(getString(R.string.help_menu))) {
                    openHelp();
                } else if (name.equals(getString(R.string.disconnect_menu))) {
                    // Disconnect goes through a confirmation dialog rather than acting at once.
                    showDisconnectDialog();
                } else if (name.equals(getString(R.string.browser))) {
                    openBrowser();
                } else if (name.equals(getString(R.string.sms))) {
                }
            }
        });

        // Both views are only looked up here; refreshAccounts fills them later.
        accountsList =
                (ListView)
                        view.findViewById(R.id.accounts_list); // Accounts list
        defaultAccountView =
                (RelativeLayout)
                        view.findViewById(R.id.default_account); // Default account

        // This row is separate from the list's quit entry: the list entry shows the exit dialog,
        // while this row hands the request to the host's listener.
        RelativeLayout quitLayout = view.findViewById(R.id.side_menu_quit);
        quitLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (quitListener != null) {
                            quitListener.onQuitRequested();
                        }
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        // Does nothing beyond the base call; the accounts are refreshed only when the host calls
        // refreshAccounts.
        super.onResume();
    }

    public void openBrowser() {
        Appmethods.openWebsite(getActivity());
    }

    public void closeMenu() {
        // Closes at once, without animation, and like setMenuOpen does nothing before setupDrawer.
        setMenuOpen(false, false);
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so only the yes and no buttons
     * close it. Yes dismisses it before disconnect starts the teardown.
     */
    public void showDisconnectDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);
        TextView yes = dialog.findViewById(R.id.btn_yes);
        TextView no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                disconnect();
            }
        });
        dialog.show();
    }

    /**
     * Each call builds a new AccountListAdapter, which reads the core's accounts afresh. The
     * default account header is refreshed whether or not the list is shown. This must run after
     * onCreateView.
     */
    public void refreshAccounts() {
        Core core = CoreManager.getCore();
        // The list is shown only when there are at least two proxy configs. The adapter leaves out
        // the default one, so the list is never shown empty when a default exists.
        if (core != null
                && core.getProxyConfigList() != null
                && core.getProxyConfigList().length > 1) {
            accountsList.setVisibility(View.VISIBLE);
            accountsList.setAdapter(new AccountListAdapter(getActivity()));
            accountsList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> parent, View view, int position, long id) {
                            // Rows whose URI matched no SettingsManager account carry a null tag
                            // and are ignored. Any other tag holds the Integer index set by
                            // AccountListAdapter, parsed back from its string form.
                            if (view != null && view.getTag() != null) {
                                int accountId = Integer.parseInt(view.getTag().toString());
                                openAccountSettings(accountId);
                            }
                        }
                    });
        } else {
            // With zero or one proxy config, the list is hidden.
            accountsList.setVisibility(View.GONE);
        }
        updateDefaultAccount();
    }

    /**
     * Implemented by the host to handle the quit row; it is called only when a listener has been
     * set.
     */
    public interface OnQuitListener {
        public void onQuitRequested();
    }
}
