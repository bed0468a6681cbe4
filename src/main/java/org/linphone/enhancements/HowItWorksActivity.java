/*
 * Shows the how-it-works screen with a registration indicator for the default account and a
 * voicemail badge. onCreate binds the views, checks for a missing account and builds a core
 * listener. onResume attaches the listener and pushes the current default-account state into it,
 * and onPause detaches it, so the indicator changes only while the screen is visible. The two
 * helpers turn a registration state into an LED drawable and a status string. Message-summary
 * notifications update the voicemail badge.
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

public class HowItWorksActivity extends MainActivity {
    private  ImageView statusLed;
    private  TextView statusText;
    private CoreListenerStub coreListener;
    private  ImageView voicemailIcon;
    private  TextView voicemailCount;
    /**
     * Green needs the reported state to be Ok and the core's default account to be Ok too; with
     * state Ok but the default still in Progress, the result is the disconnected LED. Failures
     * fall back to disconnected.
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
            // A missing core or default account makes this chain throw, and the catch then returns
            // the not-connected text.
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
     * Covers only the empty-account case; otherwise the indicator is filled by the replay in
     * onResume.
     */
    private void refreshAccountStatus() {
        Core core = CoreManager.getCore();
        if (core == null) return;

        voicemailCount.setVisibility(View.VISIBLE);

        // With no accounts configured, the screen shows the disconnected LED and the no-account
        // message.
        if (core.getProxyConfigList().length == 0) {
            statusLed.setImageResource(R.drawable.led_disconnected);
            statusText.setText(getString(R.string.no_account));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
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
        // Called before coreListener is built, so it queries the core directly.
        refreshAccountStatus();


        coreListener = new CoreListenerStub() {
            @Override
            public void onNotifyReceived(Core core, Event ev, String eventName, Content content) {
                // Ignores anything that is not application/simple-message-summary, and ignores
                // empty bodies.
                if (!content.getType().equals("application")) return;
                if (!content.getSubtype().equals("simple-message-summary")) return;

                if (content.getSize() == 0) return;

                String rawMessage = content.getStringBuffer().toLowerCase();

                // The voicemail count is the number before the "/" that follows "voice-message: "
                String[] parts = rawMessage.split("voice-message: ");
                if (parts.length >= 2)
                {
                    // Example: "voice-message: 5/12" leaves parts[1] = "5/12", and the piece
                    // before "/" parses to 5.
                    String parts2[] = parts[1].split("/", 0);
                    int nbOfVoiceMail = 0;
                    try {
                        // If the piece is not a number, the count stays 0 and the badge is hidden.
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
                // Only the default account's events, or any account's events when there is no
                // default, drive the indicator.
                if (core.getDefaultProxyConfig() != null && core.getDefaultProxyConfig().equals(proxy)) {
                    statusLed.setImageResource(getLedForState(state));
                    statusText.setText(getStatusTextForState(state));
                } else if (core.getDefaultProxyConfig() == null) {
                    statusLed.setImageResource(getLedForState(state));
                    statusText.setText(getStatusTextForState(state));
                }

                try{
                    // Replaced on each event; a tap on the status text triggers a refresh of all
                    // registrations.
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
            // Pairs with addListener in onResume, keeping exactly one add for each remove across
            // pause and resume.
            core.removeListener(coreListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Core core = CoreManager.getCore();
        if (core != null) {
            // Safe to use because onCreate, which builds coreListener, always runs first.
            core.addListener(coreListener);

            ProxyConfig proxyConfig = core.getDefaultProxyConfig();
            if (proxyConfig != null) {
                // Feeds the current state in with a null message so the screen is up to date
                // without waiting for a new event.
                coreListener.onRegistrationStateChanged(core, proxyConfig, proxyConfig.getState(), null);
            }
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
    }

}
