/*
 * Each test starts a fresh process logged in as alice with the SIP service created, on a screen
 * whose size is set by the @Config qualifiers. Calls are placed from MainActivity's dialer, picked
 * through the "Show" extra. The tests check the Core's current call, the CallActivity screen, the
 * VideoCallOverlay added while that screen is paused, the call history and how the overlay is
 * dragged within the screen bounds.
 */
package org.linphone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.graystork.wowitelphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CoreManager;
import org.linphone.TestSupport;
import org.linphone.activities.MainActivity;
import org.linphone.core.Call;
import org.linphone.views.VideoCallOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class CallsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.loggedInWithSip("alice");
    }

    /**
     * Looks for a VideoCallOverlay among the views that the shadow window manager holds.
     */
    private static boolean overlayShown(WindowManager windowManager) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof VideoCallOverlay) return true;
        }
        return false;
    }

    /**
     * The "Show" extra picks the screen; the tests use "dialer" and "history".
     */
    private static MainActivity show(String screen) {
        Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("Show", screen);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent dial(String number) {
        MainActivity dialer = show("dialer");
        ((EditText) dialer.findViewById(R.id.dialer_address)).setText(number);
        dialer.findViewById(R.id.dialer_call).performClick();
        // Null when the click started no activity, as the empty-number test expects.
        return shadowOf(dialer).getNextStartedActivity();
    }

    @Test
    public void dialledCallShowsItsScreenEndsOnHangUpAndIsCalledBackFromTheHistory() {
        Intent callScreen = dial("bob");
        Call call = CoreManager.getCore().getCurrentCall();
        // The bare "bob" is completed with the login domain into a SIP URI.
        assertEquals("sip:bob@localhost", call.getRemoteAddress().asStringUriOnly());
        assertEquals(CallActivity.class.getName(), callScreen.getComponent().getClassName());

        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, callScreen).setup();
        CallActivity activity = controller.get();
        assertEquals("sip:bob@localhost", ((TextView) activity.findViewById(R.id.call_address)).getText().toString());
        WindowManager windowManager = (WindowManager) TestSupport.app().getSystemService(Context.WINDOW_SERVICE);
        // Overlay permission is granted before the pause; the test expects pause to add the
        // overlay and resume to remove it.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        assertTrue(overlayShown(windowManager));
        controller.resume();
        assertFalse(overlayShown(windowManager));

        activity.findViewById(R.id.hang_up).performClick();
        assertNull(CoreManager.getCore().getCurrentCall());
        assertTrue(activity.isFinishing());

        MainActivity history = show("history");
        assertEquals("sip:alice@localhost", ((TextView) history.findViewById(R.id.main_account_address)).getText().toString());
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(1, list.getAdapter().getCount());
        // A row is the remote URI, a newline, then direction · status; the call never connected,
        // so its status is Aborted.
        assertEquals("sip:bob@localhost\nOutgoing · Aborted", list.getAdapter().getItem(0));
        // Tapping the history row calls the same address again.
        list.performItemClick(null, 0, 0);
        assertEquals("sip:bob@localhost", CoreManager.getCore().getCurrentCall().getRemoteAddress().asStringUriOnly());
        assertEquals(CallActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyNumberCallsNothing() {
        // A whitespace-only number starts no screen and creates no call.
        assertNull(dial("  "));
        assertNull(CoreManager.getCore().getCurrentCall());
    }

    private static void touch(VideoCallOverlay overlay, int action, float x, float y) {
        // A single-pointer event at the given coordinates, with equal down and event times and no
        // meta state.
        overlay.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void videoOverlayHasTheReceivedSizeOpensTheCallAndIsDraggedWithinTheScreen() {
        dial("bob");
        VideoCallOverlay overlay = new VideoCallOverlay(TestSupport.app());
        WindowManager.LayoutParams params = overlay.getWindowManagerLayoutParams();
        // A fresh overlay is expected to be 640 by 480 while a call is being dialled.
        assertEquals(640, params.width);
        assertEquals(480, params.height);
        overlay.addToWindow((WindowManager) TestSupport.app().getSystemService(Context.WINDOW_SERVICE), params);
        shadowOf(Looper.getMainLooper()).idle();

        overlay.performClick();
        assertEquals(CallActivity.class.getName(), shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());

        // The long click comes first; the drag is expected to follow it.
        overlay.performLongClick();
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        touch(overlay, MotionEvent.ACTION_MOVE, 5000, 5000);
        // A move far off screen is clamped to the screen width and height minus the overlay's
        // size: 1080 − 640 = 440 and 1920 − 480 = 1440.
        assertEquals(1080 - 640, params.x);
        assertEquals(1920 - 480, params.y);
        touch(overlay, MotionEvent.ACTION_MOVE, -100, -100);
        // Negative targets are clamped to the left and top edges, 0.
        assertEquals(0, params.x);
        assertEquals(0, params.y);
    }
}
