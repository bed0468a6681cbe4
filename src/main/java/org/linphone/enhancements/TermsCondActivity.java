/*
 * Shows a scrollable terms-and-conditions page built from an inline HTML string, plus a status
 * header that mirrors the SIP registration state and the voicemail count reported by the Core.
 * onCreate inflates the views, fills the header once through refreshAccountStatus and builds a
 * CoreListenerStub. onResume attaches that listener and replays the default account's current
 * state into it, and onPause detaches it, so the header only updates while the screen is in the
 * foreground. ledDrawableFor and statusTextFor turn a RegistrationState into a LED drawable and a
 * label, treating Ok as connected only when the default account is registered too.
 */
package org.linphone.enhancements;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.graystork.wowitelphone.R;

import org.linphone.activities.MainActivity;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Event;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;

public class TermsCondActivity extends MainActivity {

    TextView termsTextView;
    private TextView statusText, voicemailCount;
    private ImageView statusLed, voicemailIcon;
    private CoreListenerStub coreListener;


    /**
     * HTML markup rendered by Html.fromHtml in onCreate; the br and h1 tags become line breaks and
     * a heading, so plain newlines added here would not show.
     */
    String termsText = "<h1><b>TERMS & CONDITIONS</b><br></h1>The Acme app does not sell or rent any of your personal information.<br><br>Any information collected is used for the sole purpose of fulfilling our services to you and communicating with you accordingly.<br><br>We may disclose your information to service providers and other third-parties under contract who help with providing you and others our services or other services provided by third-parties via spam investigations, payment processing, site analytics, and site operations.<br><br>We may disclose your information to law enforcement, governmental agencies, or authorized third-parties, in response to a verified request relating to terror acts, criminal investigations or alleged illegal activity or any other activity that may expose us, you, or any other Acme user to legal liability.<br><br>From time to time, as our services evolve, we may update this policy. By using this app, you agree that we may notify you about material changes in the way we treat personal information by placing a notice on the app. Please check the app frequently for updates.<br><br>If you have any questions, please feel free to contact us at  android.support@acme.example ";

    /**
     * Picks the LED for the given state. Ok yields the connected LED only if the Core's default
     * proxy config is itself registered, so a secondary account reaching Ok while the default one
     * is Failed still shows the disconnected LED. Any exception while reading the Core also yields
     * the disconnected LED.
     */
    private int ledDrawableFor(RegistrationState state) {
        boolean defaultAccountConnected = false;

        try {
            Core core = org.linphone.CoreManager.getCore();
            if (core != null
                    && core.getDefaultProxyConfig() != null
                    && core.getDefaultProxyConfig().getState() == RegistrationState.Ok) {
                defaultAccountConnected = true;
            }
            if (state == RegistrationState.Ok && defaultAccountConnected) {
                return R.drawable.led_connected;
            } else if (state == RegistrationState.Progress) {
                return R.drawable.led_inprogress;
            } else if (state == RegistrationState.Failed) {
                return R.drawable.led_error;
            } else {
                return R.drawable.led_disconnected;
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return R.drawable.led_disconnected;
    }

    /**
     * Same mapping as ledDrawableFor but for the label. The id starts at not-connected, so the
     * fall-through states (for example None, Cleared, or Ok without a registered default account)
     * and any exception during the lookup, such as a missing default proxy config, all produce
     * that label.
     */
    private String statusTextFor(RegistrationState state) {
        @StringRes int id = R.string.status_not_connected;

        try {
            if (state == RegistrationState.Ok
                    && org.linphone.CoreManager.getCore().getDefaultProxyConfig().getState() == RegistrationState.Ok) {
                id = R.string.status_connected;
            } else if (state == RegistrationState.Progress) {
                id = R.string.status_in_progress;
            } else if (state == RegistrationState.Failed) {
                id = R.string.status_error;
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return getString(id);
    }

    /**
     * Only handles the no-account case: with a Core holding zero proxy configs the header shows
     * the disconnected LED and the no-account text, otherwise the LED and label keep their layout
     * defaults until the listener fires.
     */
    private void refreshAccountStatus() {
        Core core = org.linphone.CoreManager.getCore();
        if (core != null) {
            voicemailCount.setVisibility(View.VISIBLE);
            ProxyConfig[] proxyConfigs = core.getProxyConfigList();
            if (proxyConfigs.length == 0) {
                statusLed.setImageResource(R.drawable.led_disconnected);
                statusText.setText(getString(R.string.no_account));
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_cond);
        termsTextView = findViewById(R.id.terms_text_tv);
        termsTextView.setText(Html.fromHtml(termsText));
        // Lets the text view scroll its own content by touch, which the long policy text needs.
        termsTextView.setMovementMethod(new ScrollingMovementMethod());

        statusText = findViewById(R.id.status_text);
        statusLed = findViewById(R.id.status_led);

        ImageView history = findViewById(R.id.side_menu_button);

        ImageView back = findViewById(R.id.back);
        voicemailIcon = findViewById(R.id.voicemail);
        voicemailCount = findViewById(R.id.voicemail_count);


        // Back finishes only this activity, returning to whichever screen started it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Runs before the listener exists, so until onResume replays the state the only status
        // this can show is the no-account case.
        refreshAccountStatus();

        coreListener = new CoreListenerStub() {
            @Override
            public void onNotifyReceived(Core lc, Event lev, String notifyEvent, Content content) {
                // Only message-summary NOTIFY bodies (application/simple-message-summary) carry a
                // voicemail count; other subscriptions and empty bodies are ignored.
                if (!content.getType().equals("application"))
                    return;
                if (!content.getSubtype().equals("simple-message-summary"))
                    return;
                if (content.getSize() == 0)
                    return;
                // Lowercasing lets the split match the header in any letter case. For a body line
                // "Voice-Message: 3/7" the split leaves "3/7..." in tab[1], and splitting that on
                // "/" leaves "3" as the count.
                String str = content.getStringBuffer().toLowerCase();
                String[] tab = str.split("voice-message: ");
                if (tab.length >= 2) {
                    tab = tab[1].split("/", 0);
                    String voiceMailCount = tab[0];

                    // Stays 0 when the token is not an integer, which hides the icon and counter
                    // exactly as if there were no messages.
                    int count = 0;
                    try {
                        count = Integer.parseInt(voiceMailCount);
                    } catch (NumberFormatException nfe) {
                        Log.e("[Status Fragment] " + nfe);
                    }
                    if (count > 0) {
                        voicemailCount.setText(String.valueOf(count));
                        voicemailIcon.setVisibility(View.VISIBLE);
                        voicemailCount.setVisibility(View.VISIBLE);
                    } else {
                        voicemailIcon.setVisibility(View.GONE);
                        voicemailCount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onRegistrationStateChanged(
                    Core lc, ProxyConfig proxy, RegistrationState state, String message) {

                if (lc.getProxyConfigList() == null) {
                    statusLed.setImageResource(R.drawable.led_disconnected);
                    statusText.setText(getString(R.string.no_account));
                } else {
                    statusLed.setVisibility(View.VISIBLE);
                }

                // Only events for the default account, or for any account when no default is set,
                // update the header, so a secondary account changing state does not overwrite the
                // default account's status.
                if (lc.getDefaultProxyConfig() != null
                        && lc.getDefaultProxyConfig().equals(proxy)) {
                    statusLed.setImageResource(ledDrawableFor(state));
                    statusText.setText(statusTextFor(state));
                } else if (lc.getDefaultProxyConfig() == null) {
                    statusLed.setImageResource(ledDrawableFor(state));
                    statusText.setText(statusTextFor(state));
                }

                try {
                    // Tapping the status label asks the Core to refresh its registrations; the
                    // click listener is replaced on every registration event.
                    statusText.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Core core = org.linphone.CoreManager.getCore();
                                    if (core != null) {
                                        core.refreshRegisters();
                                    }
                                }
                            });
                } catch (IllegalStateException ise) {
                    Log.e(ise);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        Core core = org.linphone.CoreManager.getCore();
        if (core != null) {
            // Pairs with addListener in onResume so the listener is attached once per foreground
            // period and no callbacks touch this screen's views while it is paused.
            core.removeListener(coreListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Core core = org.linphone.CoreManager.getCore();
        if (core != null) {
            core.addListener(coreListener);

            ProxyConfig lpc = core.getDefaultProxyConfig();
            if (lpc != null) {
                // Replays the default account's current state with a null message so the header is
                // correct at once instead of waiting for the next registration change.
                coreListener.onRegistrationStateChanged(core, lpc, lpc.getState(), null);
            }
        } else {
            // With no Core the label is made visible with whatever text it already holds.
            statusText.setVisibility(View.VISIBLE);
        }
    }


}
