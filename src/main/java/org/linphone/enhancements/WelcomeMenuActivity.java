/*
 * Home menu that routes each tile to a screen inherited from MainActivity and handles logout.
 * onCreate starts LinphoneService when it is not ready, wires all eight tiles to the shared
 * onClick switch, and calls the inherited initViews and initListeners. Logout goes from
 * showLogoutDialog into deleteAccount, which clears the session and every account and auth entry
 * in the Core, closes this activity and those below it with the same affinity, and opens
 * LoginActivity. onResume runs that same logout whenever the Core has no default proxy config, and
 * two back presses within two seconds exit.
 */
package org.linphone.enhancements;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.graystork.wowitelphone.R;

import org.linphone.LinphoneService;
import org.linphone.activities.MainActivity;
import org.linphone.core.Core;
import org.linphone.databinding.ActivityWelcomeMenuBinding;
import org.linphone.support.AppSettings;
import org.linphone.support.PreferenceHelper;
import org.linphone.xmpp.lib.TaskCallback;
import org.linphone.xmpp.lib.XmppConnectTask;

public class WelcomeMenuActivity extends MainActivity implements View.OnClickListener {

    ActivityWelcomeMenuBinding binding;
    private RelativeLayout historyRl,dailpadRl,contactsRl,settingsRl,logoutRl,shareRl,brwserRl,smsRl;
    private Handler handler;
    /**
     * True for two seconds after a back press; a second press inside that window exits.
     */
    private boolean exitPending = false;

    /**
     * Both branches do the same teardown: clear the session, unset the default proxy config, drop
     * all auth info and proxy configs, then close the activity stack and open LoginActivity. With
     * an XMPP connection the teardown runs only when the task calls remove() on its callback;
     * without one it runs immediately. If the Core is null, only clearSession happens and the user
     * stays on this menu.
     */
    private void deleteAccount() {

        Log.e("WelcomeMenuActivity", "deleteAccount: 1" );


        if (Wowitel.getInstance().getConnection() != null) {


            XmppConnectTask mTask = new XmppConnectTask(WelcomeMenuActivity.this, new TaskCallback() {
                @Override
                public void remove() {
                    try {
                        Wowitel.getInstance().clearSession();

                        Core core = org.linphone.CoreManager.getCore();
                        if (core != null) {
                            Log.e("WelcomeMenuActivity", "deleteAccount: 2");
                            core.setDefaultProxyConfig(null);

                            core.clearAllAuthInfo();
                            core.clearProxyConfig();

                            // finishAffinity comes before startActivity so that back from the
                            // login screen cannot return to this menu or the screens below it.
                            finishAffinity();
                            startActivity(new Intent().setClass(WelcomeMenuActivity.this, LoginActivity.class));
                        }

                    } catch (Exception e) {
                        Log.e("WelcomeMenuActivity", "deleteAccount: " + e);
                    }
                }
            });

            // The connection is passed as the task argument; the teardown above runs from the
            // callback, not when execute returns.
            mTask.execute(Wowitel.getInstance().getConnection());

        } else {


            try {
                Wowitel.getInstance().clearSession();

                Core core = org.linphone.CoreManager.getCore();
                if (core != null) {
                    Log.e("WelcomeMenuActivity", "deleteAccount: 2");
                    core.setDefaultProxyConfig(null);

                    core.clearAllAuthInfo();
                    core.clearProxyConfig();

                    finishAffinity();
                    startActivity(new Intent().setClass(this, LoginActivity.class));
                }

            } catch (Exception e) {
                Log.e("WelcomeMenuActivity", "deleteAccount: " + e);
            }


        }

    }

    private void showLogoutDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps do not dismiss it; the user must pick
        // yes or no.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog);
        TextView yes= dialog.findViewById(R.id.btn_yes);
        TextView no= dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                dialog.dismiss();
             }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Yes runs the full logout before dismissing; on the path without a connection that
               // logout has already called finishAffinity by the time dismiss runs.
               deleteAccount();
               dialog.dismiss();
            }
      });
        dialog.show();

    }

    public void openBrowser(){

        Appmethods.openWebsite(this);

    }

    /**
     * A missing default account is treated as logged out, so every resume with none set triggers
     * the full logout and the jump to LoginActivity.
     */
    public void deleteAccountIfUnregistered(){
        if (org.linphone.CoreManager.getCore().getDefaultProxyConfig() == null) {
            deleteAccount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.history_rl:
                showHistory();
                break;
            case R.id.dailpad_rl:
                showDialer();
                break;
            case R.id.contacts_rl:
                // Contacts and SMS tiles both require READ_CONTACTS; without it they show the
                // permission dialog instead of navigating.
                boolean hasContactsPermission = false;

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    hasContactsPermission = true;
                }
                if (hasContactsPermission) {
                    showContacts();

                } else {
                    AppSettings.showContactsPermissionDialog(this);
                }

                break;
            case R.id.settings_rl:
                showSettings(0);
                break;
            case R.id.logout_rl:
             showLogoutDialog();
                break;
            case R.id.brwser_rl:
                openBrowser();

                break;
            case R.id.share_rl:
                Appmethods.shareApp(this);
                break;
            case R.id.sms_rl:
                boolean hasContact = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    hasContact = true;
                }
                if (hasContact) {
                    // commit() writes the removal of the stored notification JID synchronously,
                    // before showChatList runs.
                    PreferenceHelper.getEditor().remove("from_notification_jid").commit();
                    showChatList();
                } else {
                    AppSettings.showContactsPermissionDialog(this);
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_welcome_menu);
        handler = new Handler();


        // The service is started only when it is not ready yet; ServiceWaitThread then polls every
        // 30 ms until it is and posts a runnable to the main thread.
        if (!LinphoneService.isReady()) {
            startService(new Intent().setClass(this, LinphoneService.class));
            new ServiceWaitThread().start();
        }
        smsRl=findViewById(R.id.sms_rl);
        historyRl=findViewById(R.id.history_rl);
        dailpadRl=findViewById(R.id.dailpad_rl);
        contactsRl=findViewById(R.id.contacts_rl);
        settingsRl=findViewById(R.id.settings_rl);
        logoutRl=findViewById(R.id.logout_rl);
        shareRl=findViewById(R.id.share_rl);
        brwserRl=findViewById(R.id.brwser_rl);

        historyRl.setOnClickListener(this);
        dailpadRl.setOnClickListener(this);
        contactsRl.setOnClickListener(this);
        settingsRl.setOnClickListener(this);
        logoutRl.setOnClickListener(this);
        shareRl.setOnClickListener(this);
        brwserRl.setOnClickListener(this);
        smsRl.setOnClickListener(this);

         // Exceptions from the inherited setup are printed and swallowed, so the menu still
         // appears if either call fails.
         try{
             initViews();
             initListeners();
         }catch (Exception e){
             e.printStackTrace();
         }

         // Consume clicks so they do not reach the views underneath
         binding.mainLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

             }
         });

        // headerLayout comes from MainActivity and may be null in this layout; when present,
        // header taps go to onHeaderClicked.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onHeaderClicked();
                        }
                    });
        }
    }

    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait by throwing, which stops this thread without
                    // posting to the handler.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
    }

     /**
      * The first back press shows the toast and arms exitPending, which resets 2000 ms later.
      * Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s just show the toast twice.
      * Returning true consumes back, so the default finish never runs.
      */
     @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                 finishAffinity();
            } else {
                Toast toast = Toast.makeText(this, getString(R.string.please_click_again_to_exit), Toast.LENGTH_LONG);
                toast.show();
            }
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The logout check runs before super.onResume, so a missing default account leaves for
        // LoginActivity before the inherited resume logic runs.
        deleteAccountIfUnregistered();
        super.onResume();
    }
}
