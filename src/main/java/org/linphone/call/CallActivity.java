/*
 * Places outgoing SIP calls and shows the current one. call() normalises the typed address,
 * invites it on the shared Core and opens this screen. The screen reads CoreManager's current call
 * at creation, then follows state changes through a Core listener added in onCreate and removed in
 * onDestroy. Hang-up terminates whatever call is current at the moment of the click.
 */
package org.linphone.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.graystork.wowitelphone.R;

import org.linphone.CoreManager;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.views.VideoCallOverlay;

/**
 * The current call: its remote address and state, and hang-up. It closes when the call ends. Left
 * during a call, it shows the call in a VideoCallOverlay where the app may draw overlays, and
 * removes it on return.
 */
public class CallActivity extends AppCompatActivity {
    private TextView stateView;
    private VideoCallOverlay overlay;

    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // Shows the state name for any call the Core reports, not only the displayed one; End
            // or Released closes the screen.
            stateView.setText(state.name());
            if (state == Call.State.End || state == Call.State.Released) {
                finish();
            }
        }
    };

    /**
     * Calls an extension, at the default account's domain, or a SIP address, and opens this
     * screen. An empty address calls nothing and gives false.
     */
    public static boolean call(Context context, String address) {
        // Trims first, so " 1001 " calls 1001 and whitespace alone counts as empty.
        String uri = address.trim();
        if (uri.isEmpty()) {
            return false;
        }
        Core core = CoreManager.getCore();
        ProxyConfig account = core.getDefaultProxyConfig();
        // A bare extension gets the default account's domain: with domain d, "1001" becomes
        // "1001@d" and then "sip:1001@d". Without a default account it stays bare and is dialled
        // as "sip:1001".
        if (!uri.contains("@") && account != null) {
            uri += "@" + account.getIdentityAddress().getDomain();
        }
        // A null from invite means no call was created, so the screen is not opened and false is
        // returned.
        if (core.invite(uri.startsWith("sip:") ? uri : "sip:" + uri) == null) {
            return false;
        }
        context.startActivity(new Intent(context, CallActivity.class));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Call call = CoreManager.getCore().getCurrentCall();
        // There is nothing to show without a current call: it finishes before setting content,
        // which also skips adding the listener.
        if (call == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_call);
        ((TextView) findViewById(R.id.call_address)).setText(call.getRemoteAddress().asStringUriOnly());
        stateView = findViewById(R.id.call_state);
        stateView.setText(call.getState().name());
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call current = CoreManager.getCore().getCurrentCall();
                if (current != null) {
                    current.terminate();
                }
            }
        });
        CoreManager.getCore().addListener(listener);
    }

    private WindowManager windowManager() {
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before Android M no runtime grant is needed to draw overlays; from M on, the user must
        // have allowed it.
        boolean mayDrawOverlays = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        if (!isFinishing() && CoreManager.getCore().getCurrentCall() != null && mayDrawOverlays) {
            // Built on the application context so the overlay can stay in the window manager while
            // this activity's window is hidden.
            overlay = new VideoCallOverlay(getApplicationContext());
            overlay.addToWindow(windowManager(), overlay.getWindowManagerLayoutParams());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, when no overlay exists yet.
        if (overlay != null) {
            overlay.removeFromWindow(windowManager());
            overlay = null;
        }
    }

    @Override
    protected void onDestroy() {
        CoreManager.getCore().removeListener(listener);
        super.onDestroy();
    }
}
