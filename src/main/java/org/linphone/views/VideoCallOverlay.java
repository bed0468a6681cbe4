/*
 * Shows the current call in a floating system window: the received video fills the view and the
 * local camera preview sits in the bottom-right corner. The constructor sizes the window to the
 * received video resolution, builds window parameters with top-left gravity, and hands both
 * TextureViews to the core as its native render targets, so a call must be in progress when the
 * view is built. A tap opens the call screen. A long click arms dragging, and onTouchEvent then
 * moves the window with the finger, clamped to the display, until the finger lifts or the gesture
 * is cancelled.
 */
package org.linphone.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.linphone.CoreManager;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.VideoDefinition;

public class VideoCallOverlay extends RelativeLayout implements FloatingWindow {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final DisplayMetrics displayMetrics;

    /**
     * Touch point inside the view at ACTION_DOWN. Subtracting it from the raw screen position
     * keeps the same spot of the window under the finger while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    /**
     * Screen-absolute position of the latest touch event, refreshed on every event before its
     * action is handled.
     */
    private float rawX;
    private float rawY;

    /**
     * Set by the long-click listener and cleared on ACTION_UP or ACTION_CANCEL, so moves drag the
     * window only within one long-pressed gesture.
     */
    private boolean dragging;

    public VideoCallOverlay(Context context) {
        this(context, null);
    }
    public VideoCallOverlay(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }
    public VideoCallOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // From API 26 on, TYPE_APPLICATION_OVERLAY takes the place of TYPE_PHONE for overlay
        // windows.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With top-left gravity, x and y are plain offsets from the display's top-left corner,
        // which is what updatePosition computes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        Core core = CoreManager.getCore();
        Call call = core.getCurrentCall();
        CallParams params = call.getCurrentParams();

        // The window is exactly as large as the incoming video in pixels, for example 640 by 480.
        layoutParams.width = params.getReceivedVideoDefinition().getWidth();
        layoutParams.height = params.getReceivedVideoDefinition().getHeight();

        TextureView remoteVideo = new TextureView(context);
        addView(remoteVideo);

        TextureView preview = new TextureView(context);
        addView(preview);

        remoteVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        // The local preview takes a quarter of the overlay height, keeping the sent video's aspect ratio
        VideoDefinition videoDefinition = call.getCurrentParams().getSentVideoDefinition();
        int width = videoDefinition.getWidth();
        int height = videoDefinition.getHeight();
        int previewHeight = layoutParams.height / 4;
        // Example: a 480-pixel-high overlay gives a 120-pixel preview height, and a 640 by 480
        // sent video then gives 640 * 120 / 480 = 160 pixels wide, with integer division
        // truncating any fraction.
        int previewWidth = (width * previewHeight) / height;
        // This local variable shadows the window parameters field for the rest of the constructor.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        preview.setLayoutParams(layoutParams);

        core.setNativeVideoWindowId(remoteVideo);
        core.setNativePreviewWindowId(preview);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = LinphoneService.getContext();
                Intent callActivity = new Intent(context, CallActivity.class);
                // Started from the service's context, so it needs a task of its own.
                callActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callActivity);
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragging = true;
                return true;
            }
        });
    }

    /**
     * Keeps the window fully on screen. With a 1080-pixel-wide display and a 640-pixel-wide view,
     * x stays within 0..440, so a finger at raw x 900 with an offset of 100 gives 800, which is
     * clamped to 440. The view must already be attached to windowManager, or updateViewLayout
     * throws.
     */
    private void updatePosition() {
        layoutParams.x = Math.min(Math.max(0, (int) (rawX - touchOffsetX)), displayMetrics.widthPixels - getMeasuredWidth());
        layoutParams.y = Math.min(Math.max(0, (int) (rawY - touchOffsetY)), displayMetrics.heightPixels - getMeasuredHeight());

        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void reset() {
    }

    /**
     * Attaches with the parameters passed in, while updatePosition later updates the window using
     * the field. Passing getWindowManagerLayoutParams() here keeps the two the same.
     */
    @Override
    public void addToWindow(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        windowManager.addView(this, layoutParams);
    }

    @Override
    public void removeFromWindow(WindowManager windowManager) {
        // removeViewImmediate detaches the view synchronously, before this call returns.
        windowManager.removeViewImmediate(this);
    }

    @Override
    public WindowManager.LayoutParams getWindowManagerLayoutParams() {
        return layoutParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Only move the overlay after a long click started dragging
                if (dragging) {
                    updatePosition();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                touchOffsetX = touchOffsetY = 0;
                dragging = false;
                break;
            }
        }

        // Passing every event to the superclass keeps tap and long-click detection working, and
        // the dragging flag depends on that.
        return super.onTouchEvent(event);
    }
}
