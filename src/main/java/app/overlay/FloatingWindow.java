/*
 * Shows the camera preview in a small overlay window that can be dragged, that snaps to the left
 * or right edge when released, and that double taps switch to and from a bottom-left thumbnail.
 * The constructor sizes the window from the display's long side, builds its layout parameters,
 * inflates the preview layout, registers a streaming-state listener and binds the chat background
 * service; release stops the stream session and undoes the binding. Drags move the window straight
 * through moveTo. Snaps and size toggles run through ValueAnimators, whose listeners set the
 * animating flag that makes onTouch ignore drags until they finish.
 */
package app.overlay;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.common.OrientationListener;

import androidx.core.view.GestureDetectorCompat;

import de.avinotec.app.videochat.R;

import streaming.AudioStream;
import streaming.StopSessionRunnable;
import streaming.StreamSession;
import streaming.VideoStream;

import app.util.Checks;

import video.camera.support.util.CameraHelper;

import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;
import videochat.floatingWindow.CameraPreview;

public class FloatingWindow implements View.OnTouchListener {

    /**
     * Static, so the last window constructed replaces the preview reference for every instance.
     */
    public static CameraPreview cameraPreview;
    public final Context context;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final View rootLayout;
    public final GestureDetectorCompat gestureDetector;
    public final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Raw screen coordinates at ACTION_DOWN; together with initialWindowPos it turns finger
     * movement into window movement.
     */
    public final PointF touchOffset = new PointF();
    public final Point initialWindowPos = new Point();
    /**
     * The constructor swaps it so x is the long side, but refreshLayout refills it unswapped with
     * the current orientation's size.
     */
    public final Point screenSize = new Point();

    /**
     * Which edge the window last snapped to; refreshLayout snaps back to that edge.
     */
    public boolean snappedLeft;
    public boolean isDragging = false;
    public int lastWidth = 0;
    public int lastHeight = 0;
    public int lastX = 0;
    public int lastY = 0;
    public int tapCount = 0;
    public int frameCount = 0;
    public int retryCount = 0;
    public int errorCount = 0;
    public String errorMessage = null;
    public int startDelay = 0;
    public int endDelay = 0;
    public int waitCount = 0;
    public String pendingLabel = null;
    public ChatBackgroundService chatService = null;
    public final ServiceConnection serviceConnection = new ChatServiceConnection(this);
    /**
     * Stays 0 when the platform has no status_bar_height dimension, so the bottom limit then uses
     * the full display height.
     */
    public int statusBarHeight = 0;
    public StreamSession streamSession = null;
    public CameraPreview overlayPreview = null;
    public ValueAnimator animator = null;
    /**
     * Set by the animator listeners for the span of each animation; while it is true, onTouch
     * passes events only to the gesture detector.
     */
    public boolean animating = false;
    @SuppressLint("HandlerLeak")
    public final Handler handler = new AnimateHandler(this);
    public boolean pendingRefresh = false;
    public SurfaceHolder surfaceHolder = null;
    public ImageView resizeHandle = null;

    public FloatingWindow(Context context) {
        CameraPreview.getCameraDisplayOrientation(context, VideoChatApplication.cameraId, false);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Checks.ensure(null, windowManager != null);
        windowManager.getDefaultDisplay().getSize(screenSize);
        int tempX;
        // Puts the long side in x whatever the current rotation, so the sizes below do not depend
        // on how the device is held.
        if (screenSize.x < screenSize.y) {
            tempX = this.screenSize.x;
            this.screenSize.x = this.screenSize.y;
            this.screenSize.y = tempX;
        }
        Point windowSize = new Point();
        // For 90 or 270 the camera frame's width and height are passed swapped; the box is a
        // quarter of the long side on each edge.
        if (VideoChatApplication.cameraOrientation == 90 || VideoChatApplication.cameraOrientation == 270) {
            CameraHelper.fitSize(screenSize.x / 4, screenSize.x / 4, 480, 640, 0, 0, windowSize);
        } else {
            CameraHelper.fitSize(screenSize.x / 4, screenSize.x / 4, 640, 480, 0, 0, windowSize);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = windowSize.x;
        params.height = windowSize.y;
        // TYPE_APPLICATION_OVERLAY is required from Android O onward; older releases use
        // TYPE_SYSTEM_ALERT.
        params.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // NOT_FOCUSABLE keeps key input with the app behind, and NOT_TOUCH_MODAL sends touches
        // outside the window to the windows beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes x and y offsets from the top-left corner, which the snap and
        // clamp arithmetic assumes.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams = params;

        snappedLeft = true;

        // Detects double taps to toggle the window size
        gestureDetector = new GestureDetectorCompat(context, new DoubleTapListener(this, null));

        CameraHelper.initialize();

        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Checks.ensure(null, inflater != null);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.floating_window_layout, null);
        // Relies on the layout order: the preview is child 0 and the resize handle is child 1.
        cameraPreview = (CameraPreview) layout.getChildAt(0);
        CameraPreview.setCamera(VideoChatApplication.camera);
        layout.setOnTouchListener(this);
        resizeHandle = (ImageView) layout.getChildAt(1);
        // The handle is a fixed square of one twenty-eighth of the long side; for example, 1920
        // gives 68 pixels.
        resizeHandle.setMinimumHeight(screenSize.x / 28);
        resizeHandle.setMinimumWidth(screenSize.x / 28);
        resizeHandle.setMaxHeight(screenSize.x / 28);
        resizeHandle.setMaxWidth(screenSize.x / 28);
        resizeHandle.setOnTouchListener(new NoOpTouchListener(this));
        OrientationListener statusListener = new StatusListener(this, context);
        // Adds the listener to a global list so streaming-state changes recolour the handle.
        VideoChatApplication.streamingStateListeners.add(statusListener);
        rootLayout = layout;
        // Matched by unbindService in release; the connection fills chatService once the service
        // is connected.
        this.context.bindService(new Intent(this.context, ChatBackgroundService.class), serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        // The identifier is 0 when the dimension does not exist, so the check skips the lookup in
        // that case.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
        }
        // Display metrics give the height used for every bottom-edge limit.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Tears down in this order: the stream session's streams, its looper, the preview surface,
     * then the service binding.
     */
    public final void release() {
        isDragging = false;
        StreamSession session = streamSession;
        if (session != null) {
            // Stop the stream session, drop its streams and quit its handler thread
            session.handler.post(new StopSessionRunnable(session));
            AudioStream stream = session.audioStream;
            if (stream != null) {
                stream.stop();
                session.audioStream = null;
            }
            VideoStream previewStream = session.videoStream;
            if (previewStream != null) {
                previewStream.stopPreview();
                session.videoStream = null;
            }
            // quitSafely still runs the stop posted above
            session.handler.getLooper().quitSafely();
        }
        // The preview holder comes from the static cameraPreview, which is the most recently
        // constructed window's preview.
        CameraHelper.releaseSurface(cameraPreview.getHolder());
        // Pairs with the constructor's bindService; a second call throws IllegalArgumentException
        // because the connection is no longer registered.
        context.unbindService(serviceConnection);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Checks.ensure(null, handler != null);
        handler.removeMessages(0);
        Checks.ensure(null, gestureDetector != null);
        // The detector sees every event, including those during an animation, so double taps still
        // register.
        gestureDetector.onTouchEvent(event);
        if (animating) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialWindowPos.set(layoutParams.x, layoutParams.y);
                touchOffset.set(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The window moves by the finger's raw movement; a start of (100, 200) and a
                // finger 30 right and 50 down gives (130, 250).
                int newX = initialWindowPos.x + (int) (event.getRawX() - touchOffset.x);
                int newY = initialWindowPos.y + (int) (event.getRawY() - touchOffset.y);
                // y is clamped to the range 0 to heightPixels minus window height minus status bar
                // height; x is left unclamped until the snap on release.
                if (0 <= newY) {
                    if (newY > displayMetrics.heightPixels - layoutParams.height - statusBarHeight)
                        newY = displayMetrics.heightPixels - layoutParams.height - statusBarHeight;
                } else
                    newY = 0;
                moveTo(newX, newY);
                break;
            // Up and cancel both snap to the side nearer the window centre. E.g. display 1920
            // wide, window 400 wide at x 700: centre 900 < 960, so left.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // the display's width as it is held now, not the long side of screenSize
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int w = rootLayout.getWidth();
                int x = layoutParams.x;
                // Integer halves: a width of 401 counts as 200.
                if (w / 2 + x < screenWidth / 2) {
                    animateTo(x, 0);
                    snappedLeft = true;
                    Checks.ensure(null, VideoChatApplication.preferences != null);
                    // Each key goes through its own edit and apply(), which writes asynchronously.
                    VideoChatApplication.preferences.edit().putInt("floatingWindowPosX", layoutParams.x).apply();
                    VideoChatApplication.preferences.edit().putInt("floatingWindowPosY", layoutParams.y).apply();
                    VideoChatApplication.preferences.edit().putBoolean("floatingWindowIsLeft", snappedLeft).apply();
                    break;
                } else {
                    snappedLeft = false;
                    animateTo(x, screenWidth - w);
                    Checks.ensure(null, VideoChatApplication.preferences != null);
                    VideoChatApplication.preferences.edit().putInt("floatingWindowPosX", layoutParams.x).apply();
                    VideoChatApplication.preferences.edit().putInt("floatingWindowPosY", layoutParams.y).apply();
                    VideoChatApplication.preferences.edit().putBoolean("floatingWindowIsLeft", snappedLeft).apply();
                    break;
                }
            default:
                break;
        }
        return true;
    }

    public final void refreshLayout() {
        // No swap here, unlike in the constructor, so screenSize.x becomes the current width,
        // which the right-edge snap below needs.
        windowManager.getDefaultDisplay().getSize(screenSize);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
        }
        // If the window is taller than the space available, both clamps run and the top one wins,
        // leaving y at 0.
        if (layoutParams.y > (displayMetrics.heightPixels - layoutParams.height - statusBarHeight)) {
            moveTo(layoutParams.x, displayMetrics.heightPixels - layoutParams.height - statusBarHeight);
        }
        if (layoutParams.y < 0) {
            moveTo(layoutParams.x, 0);
        }
        if (snappedLeft) {
            animateTo(layoutParams.x, 0);
        } else {
            // Example: current width 1080 and window 270 wide put the right snap at x 810.
            animateTo(layoutParams.x, screenSize.x - layoutParams.width);
        }
    }

    /**
     * A horizontal move from startX to endX; y stays at layoutParams.y.
     */
    public void animateTo(int startX, int endX) {
        // The animator runs from fraction 0 to 1 over the default duration, and
        // MoveAnimatorListener marks it as animating.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new MoveAnimatorListener(this));
        animator.addUpdateListener(new MoveAnimatorUpdater(this, startX, endX));
        animator.start();
    }

    /**
     * Used by the double-tap toggle; it moves both axes, and ResizeAnimatorListener sets the same
     * animating flag.
     */
    public final void animateBounds(int startX, int endX, int startY, int endY) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new ResizeAnimatorListener(this));
        animator.addUpdateListener(new BoundsAnimatorUpdater(this, startX, endX, startY, endY));
        animator.start();
    }

    public final void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        // updateViewLayout throws IllegalArgumentException when the view is not attached; moveTo
        // ignores it, so such a move only updates layoutParams.
        try {
            windowManager.updateViewLayout(rootLayout, layoutParams);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * The width and height given are swapped for camera orientations 90 and 270. Unlike moveTo,
     * resize lets a detached-view exception propagate.
     */
    public void resize(int width, int height) {
        if (VideoChatApplication.cameraOrientation == 90 || VideoChatApplication.cameraOrientation == 270) {
            layoutParams.width = height;
            layoutParams.height = width;
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        windowManager.updateViewLayout(rootLayout, layoutParams);
    }
}
