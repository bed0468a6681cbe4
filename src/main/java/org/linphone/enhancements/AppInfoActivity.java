/*
 * Shows the app version, the SIP registration state of the default account and a voicemail badge
 * on a standalone screen. onCreate binds the views, fills in the version, runs a first no-account
 * check and builds a core listener. onResume registers that listener and replays the default
 * account's current state through it, and onPause unregisters it, so updates arrive only while the
 * screen is in the foreground. Registration events go through two helpers that map the state to an
 * LED drawable and a status string. NOTIFY bodies of type application/simple-message-summary drive
 * the voicemail count.
 */
package org.linphone.enhancements;

import static org.linphone.core.RegistrationState.Failed;
import static org.linphone.core.RegistrationState.Ok;
import static org.linphone.core.RegistrationState.Progress;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import org.linphone.CoreManager;
import org.linphone.activities.MainActivity;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Event;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;

public class AppInfoActivity extends MainActivity {
    private  ImageView statusLed;
    private  TextView statusText;
    private  CoreListenerStub coreListener;
    private  ImageView voicemailIcon;
    private  TextView voicemailCount;
    TextView versionText;
    /**
     * The connected LED needs two conditions: the reported state is Ok, and the core's default
     * account is itself Ok. For example, Ok with no default account gives the disconnected LED.
     * Any exception falls back to disconnected.
     */
    private int getLedForState(RegistrationState state) {
        try{
            Core core = CoreManager.getCore();
            boolean networkReachable = false;
            if(core != null ){
                if (core.getDefaultProxyConfig() != null && core.getDefaultProxyConfig().getState() == Ok) {
                    networkReachable = true;
                }
            }

            if (state == Ok && networkReachable) {
                return R.drawable.led_connected;
            } else if (state == Progress) {
                return R.drawable.led_inprogress;
            } else if (state == Failed) {
                return R.drawable.led_error;
            } else {
                return R.drawable.led_disconnected;
            }
        }catch (Exception e){

            Log.e(e);
            return R.drawable.led_disconnected;
        }

    }

    private String getStatusTextForState(RegistrationState state) {
        String text;
        try{
            // Needs a core and a default account; if either is missing, the chained call throws
            // and the catch returns the not-connected text.
            if (state == Ok && CoreManager.getCore().getDefaultProxyConfig().getState() == Ok) {
                text = getString(R.string.status_connected);
            }
            else if (state == Progress) {
                text = getString(R.string.status_in_progress);
            }
            else if (state == Failed) {
                text = getString(R.string.status_error);
            } else {
                text = getString(R.string.status_not_connected);
            }
            return text;
        }catch (Exception e){
        Log.e(e);
        return  getString(R.string.status_not_connected);
    }
    }
    /**
     * Handles only the no-account case; when accounts exist, the LED and text wait for the replay
     * in onResume.
     */
    private void refreshAccountStatus() {
        Core core = CoreManager.getCore();
        if (core == null) return;

        voicemailCount.setVisibility(View.VISIBLE);

        // An empty account list means nothing can register, so the screen shows the disconnected
        // LED and the no-account text.
        if (core.getProxyConfigList().length == 0) {
            statusLed.setImageResource(R.drawable.led_disconnected);
            statusText.setText(getString(R.string.no_account));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        versionText = findViewById(R.id.version_tv);
        String  version = Appmethods.getVersionText(this);
        versionText.setText(version);
        statusText = findViewById(R.id.status_text);
        statusLed = findViewById(R.id.status_led);
        ImageView sideMenuButton = findViewById(R.id.side_menu_button);
        ImageView backButton = findViewById(R.id.back);
        voicemailIcon = findViewById(R.id.voicemail);
        voicemailCount = findViewById(R.id.voicemail_count);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs before the listener exists, so it reads the core directly.
        refreshAccountStatus();

        coreListener = new CoreListenerStub() {
            @Override
            public void onNotifyReceived(Core core, Event ev, String eventName, Content content) {
                // Only message-summary notifications are parsed; other event types and empty
                // bodies are ignored.
                if (!content.getType().equals("application")) return;
                if (!content.getSubtype().equals("simple-message-summary")) return;

                if (content.getSize() == 0) return;

                String rawMessage = content.getStringBuffer().toLowerCase();

                // The voicemail count is the number before the "/" that follows "voice-message: "
                String[] parts = rawMessage.split("voice-message: ");
                if (parts.length >= 2)
                {
                    // Example: a lowercased body containing "voice-message: 2/8 (0/0)" gives
                    // parts[1] = "2/8 (0/0)", whose first piece "2" parses to 2 and shows the
                    // badge.
                    String parts2[] = parts[1].split("/", 0);
                    int nbOfVoiceMail = 0;
                    try {
                        // A non-numeric first piece leaves the count at 0, which hides the icon
                        // and the count below.
                        nbOfVoiceMail = Integer.parseInt(parts2[0]);
                    } catch (NumberFormatException nfe) {
                        Log.e("[Status Fragment] " + nfe);
                    }

                    if (nbOfVoiceMail > 0) {
                        voicemailCount.setText(String.valueOf(nbOfVoiceMail));
                        voicemailIcon.setVisibility(View.VISIBLE);
                        voicemailCount.setVisibility(View.VISIBLE);
                    } else {
                        voicemailIcon.setVisibility(View.GONE);
                        voicemailCount.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState state, String message) {
                if(core.getProxyConfigList() == null){
                    statusLed.setImageResource(R.drawable.led_disconnected);
                    statusText.setText(getString(R.string.no_account));
                }else {
                    statusLed.setVisibility(View.VISIBLE);
                }
                // Only events for the default account, or for any account when no default exists,
                // update the indicator, so changes on other accounts do not overwrite it.
                if (core.getDefaultProxyConfig() != null && core.getDefaultProxyConfig().equals(proxy)) {
                    statusLed.setImageResource(getLedForState(state));
                    statusText.setText(getStatusTextForState(state));
                } else if (core.getDefaultProxyConfig() == null) {
                    statusLed.setImageResource(getLedForState(state));
                    statusText.setText(getStatusTextForState(state));
                }

                try{
                    // This is set again on every event, replacing the previous listener; tapping
                    // the status asks the core to refresh all registrations.
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Core core = CoreManager.getCore();
                            if (core != null) {
                                core.refreshRegisters();
                            }
                        }
                    });
                }catch (IllegalStateException ise){
                    Log.e(ise);
                }


            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        Core core = CoreManager.getCore();
        if (core != null) {
            // Paired with addListener in onResume, so each resume adds the listener once and each
            // pause removes it.
            core.removeListener(coreListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Core core = CoreManager.getCore();
        if (core != null) {
            // coreListener was built in onCreate, which always runs before onResume, so it is set
            // here.
            core.addListener(coreListener);

            ProxyConfig proxyConfig = core.getDefaultProxyConfig();
            if (proxyConfig != null) {
                // Replays the current state with a null message so the indicator is correct at
                // once instead of waiting for the next registration event.
                coreListener.onRegistrationStateChanged(core, proxyConfig, proxyConfig.getState(), null);
            }
        } else {

            statusText.setVisibility(View.VISIBLE);
        }
    }
}
