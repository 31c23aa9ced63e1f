/*
 * Plays a video in a fullscreen screen with an optional chat panel beside it, binds the chat
 * background service and reacts to streaming state changes. onCreate adds the video and chat
 * fragments from the intent extras when they are not already present. onCreateOptionsMenu binds
 * the service into the static chatService and wires the camera toggle, and onPrepareOptionsMenu
 * caches the camera item, whose visibility follows VideoChatApplication.streamingState. Between
 * onResume and onPause the activity sits in the shared streamingStateListeners, so
 * onStreamingStateChanged can close progressDialog and lock landscape once streaming starts. A
 * granted camera permission result opens the overlay settings screen, and its result then asks
 * whether to start streaming or starts it directly.
 */
package videochat.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import app.activities.CameraToggleClickListener;
import app.activities.StartStreamingConfirmListener;
import app.activities.StartStreamingDeclineListener;
import app.chatui.ChatFragment;
import app.chatui.VideoPlayerDialog;
import videochat.mvp.MvpCommand;
import app.common.OrientationListener;

import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;
import videochat.util.Define;

public final class VideoChatActivity extends Activity implements OrientationListener, View.OnKeyListener {
    public MenuItem cameraMenuItem = null;
    public VideoPlayerDialog mediaPlayerFragment = null;
    public ChatFragment chatFragment = null;
    /**
     * Static, so every instance shares it. chatServiceConnection sets it on connect and clears it
     * on disconnect, so it is null before the bind completes, and onActivityResult passes it on as
     * it is.
     */
    public static ChatBackgroundService chatService;

    /**
     * Nothing in this class assigns it; onStreamingStateChanged asserts it is non-null before
     * cancelling it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Read once when the activity is constructed. Later changes to pollTime are not seen by
     * this instance.
     */
    public final int pollTime = VideoChatApplication.pollTime;
    /**
     * Passed to MvpCommand.checkAndStart together with pollTime.
     */
    public final String userAgent = Define.defaultUserAgent;

    @Override
    public void onStreamingStateChanged(int previous, int next) {
        // Only a change from 0 to 1 is handled. progressDialog must already be set when this
        // arrives.
        if(previous == 0 && next == 1) {
            // The progress dialog is closed once streaming has started.
            Checks.assertTrue(null, progressDialog != null);
            progressDialog.cancel();

            // Force landscape, then lock a landscape
            if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
                // Sensor landscape comes first so the screen settles in one of the two landscape
                // rotations. On API 18+ the rotation is recorded in screenOrientationMode and the
                // landscape of that rotation (reverse at 270 degrees) is then locked. On older
                // versions the screen can still flip between the two landscape rotations.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    VideoChatApplication.screenOrientationMode = VideoChatApplication.getDisplayRotation(getApplicationContext());
                    setRequestedOrientation(VideoChatApplication.screenOrientationMode == Surface.ROTATION_270
                            ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay settings screen opened from onRequestPermissionsResult returns here with
        // this request code.
        if(requestCode == Define.PERMISSIONS_REQUEST_CODE_OVERLAY){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23+ the start dialog appears only if the overlay permission was granted;
                // otherwise nothing happens.
                if (Settings.canDrawOverlays(this)) {
                    // The dialog cannot be cancelled, so the user must answer Yes or No, and each
                    // answer is handled by a listener built with this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.DialogStartStreamingTitle)
                            .setMessage(R.string.DialogStartStreamingText)
                            .setCancelable(false)
                            .setPositiveButton(R.string.Yes, new StartStreamingConfirmListener(this))
                            .setNegativeButton(R.string.No, new StartStreamingDeclineListener(this));
                    AlertDialog myalert = builder.create();
                    myalert.show();
                }
            } else {
                // Below API 23 there is no overlay permission to check, so streaming is started
                // directly.
                MvpCommand.checkAndStart(this, chatService, true, pollTime, userAgent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragments are looked up by the same tags used in onCreate and removed after the
        // default back handling.
        super.onBackPressed();

        FragmentManager fm = getFragmentManager();
        Fragment frag = fm.findFragmentByTag("MediaPlayerFragment");
        if(frag != null){
            Checks.assertTrue(null, fm.findFragmentByTag("MediaPlayerFragment") != null);

            fm.beginTransaction()
                    .remove(mediaPlayerFragment)
                    .commit();
        }

        if (fm.findFragmentByTag("Chatfragment") != null) {
            Checks.assertTrue(null, fm.findFragmentByTag("Chatfragment") != null);

            fm.beginTransaction()
                    .remove(chatFragment)
                    .commit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is first inflated in the forced orientation.
        if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
            VideoChatApplication.applyOrientation(this);
        }

        setContentView(R.layout.mediaplayer);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Checks.assertTrue("MPActivity actionBar is null.", actionBar != null);

        // The launching intent must carry extras: getExtras() is dereferenced directly here and
        // again for the chat flag below.
        final String videoTitle = getIntent().getExtras().getString("VideoTitle");
        final String videoDesc = getIntent().getExtras().getString("VideoDescription");

        if(videoTitle != null && !videoTitle.isEmpty()){
            actionBar.setTitle(videoTitle);
        }

        if(videoDesc != null && !videoDesc.isEmpty()){
            actionBar.setSubtitle(videoDesc);
        }

        // Fullscreen for the video, and the screen stays on during playback without user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FragmentManager fm = getFragmentManager();
        // After recreation, for example on rotation, the fragment manager restores the fragment
        // under its tag, so a new one is added only when none is found.
        mediaPlayerFragment = (VideoPlayerDialog) fm.findFragmentByTag("MediaPlayerFragment");
        if (mediaPlayerFragment == null) {
            mediaPlayerFragment = new VideoPlayerDialog();

            // The whole extras bundle, including VideoTitle and VideoDescription, becomes the
            // fragment's arguments.
            Bundle args = getIntent().getExtras();
            if (null != args) {
                mediaPlayerFragment.setArguments(args);

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.videofragment_container, mediaPlayerFragment, "MediaPlayerFragment").commit();
            }
        }

        Checks.assertTrue(null, VideoChatApplication.preferences != null);

        // Chat appears only when the intent flag is true (default false) and pref_chat_activated
        // is true (default true).
        boolean ChatFragmentEnabled = getIntent().getExtras().getBoolean("enableChatWindowInVideoChatActivity", false);
        boolean chatActivated = VideoChatApplication.preferences.getBoolean("pref_chat_activated", true);

        if (ChatFragmentEnabled && chatActivated) {
            FragmentManager fmChat = getFragmentManager();
            chatFragment = (ChatFragment) fmChat.findFragmentByTag("Chatfragment");
            if (chatFragment == null) {
                chatFragment = new ChatFragment();

                Bundle argsChat = getIntent().getExtras();
                if (null != argsChat) {
                    chatFragment.setArguments(argsChat);

                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.chatfragment_container);
                    layout.setBackgroundColor(Color.WHITE);
                    FragmentTransaction fragmentTransactionChat = fmChat.beginTransaction();
                    fragmentTransactionChat.add(R.id.chatfragment_container, chatFragment, "Chatfragment").commit();


                    Checks.assertTrue(null, VideoChatApplication.preferences != null);


                    Checks.assertTrue(null, VideoChatApplication.preferences != null);

                    // With showchat false the chat fragment is still added, then hidden in a
                    // second transaction, so it stays attached but not visible.
                    if (!VideoChatApplication.preferences.getBoolean("showchat", true)) {
                        fragmentTransactionChat = fmChat.beginTransaction();
                        fragmentTransactionChat.hide(chatFragment).commit();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The service is bound here rather than in onCreate; BIND_AUTO_CREATE creates it if
        // needed, and onDestroy unbinds it.
        Intent intent = new Intent(this, ChatBackgroundService.class);
        bindService(intent, chatServiceConnection, Context.BIND_AUTO_CREATE);

        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.videochatmenu, menu);

        MenuItem cameraItem = menu.findItem(R.id.actionActivateCamera);
        View cameraView = cameraItem.getActionView();
        // Stored in a static field of VideoChatApplication, so the toggle is reachable outside
        // this activity; its checked state is set from streamingState below.
        VideoChatApplication.cameraToggle = (ToggleButton) cameraView.findViewById(R.id.camera_switch);

        // The toggle is checked only for streaming state 1 or 2.
        if (VideoChatApplication.streamingState == 2 || VideoChatApplication.streamingState == 1) {
            Checks.assertTrue(null, VideoChatApplication.cameraToggle != null);
            VideoChatApplication.cameraToggle.setChecked(true);
        } else {
            Checks.assertTrue(null, VideoChatApplication.cameraToggle != null);
            VideoChatApplication.cameraToggle.setChecked(false);
        }

        Checks.assertTrue(null, VideoChatApplication.cameraToggle != null);
        // Camera clicks are handled by this listener, not by onOptionsItemSelected.
        VideoChatApplication.cameraToggle.setOnClickListener(new CameraToggleClickListener(this));

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity is registered as a streaming state listener only while it is resumed.
        VideoChatApplication.streamingStateListeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removal in onPause, so state changes reach only a resumed activity.
        VideoChatApplication.streamingStateListeners.add(this);
    }

    public final void updateCameraMenuItemVisibility(){
        // The camera item is hidden only for streaming state -99. cameraMenuItem is null until
        // onPrepareOptionsMenu has run, which may be after a configuration change.
        if(VideoChatApplication.streamingState == Define.MVP_STATUSC_NO_CAMERA){
            if(cameraMenuItem != null){
                cameraMenuItem.setVisible(false);
            }
        }else{
            if(cameraMenuItem != null){
                cameraMenuItem.setVisible(true);
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the camera item visibility from the current streaming state.
        updateCameraMenuItemVisibility();
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws if the connection is not bound, for example when the options
            // menu was never created; the exception is ignored so destruction continues.
            unbindService(chatServiceConnection);
        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up button behaves exactly like the back key.
                onBackPressed(); // Finish the Activity
                return true;

            case R.id.actionActivateCamera:
                // Returning false leaves the camera item to its action view, whose toggle has its
                // own click listener.
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Cached on every menu preparation so updateCameraMenuItemVisibility can change it later.
        cameraMenuItem = menu.findItem(R.id.actionActivateCamera);
        updateCameraMenuItemVisibility();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == Define.PERMISSIONS_REQUEST_CODE_CAMERA){

            // At least three results are needed and the first three must all be granted; for
            // example, a result array of length 2 or with any of the first three denied does
            // nothing.
            if(grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED){ // all needed permissions granted

                Toast.makeText(this, R.string.hintForOverlayDialog, Toast.LENGTH_LONG).show();
                // Opens the system overlay permission screen for this package; its result returns
                // to onActivityResult under the overlay request code.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));

                startActivityForResult(intent, Define.PERMISSIONS_REQUEST_CODE_OVERLAY);
            }
        }
    }

    /**
     * Callbacks update the static chatService, so the latest connection's state is what every
     * instance sees.
     */
    public final ServiceConnection chatServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            chatService = ((ChatBackgroundService.LocalBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            chatService = null;
        }
    };
}
