/*
 * Runs the app's home screen. It wires the main buttons, shows a splash once per process, tests
 * the camera, logs in automatically with stored credentials, and switches each button's alpha and
 * click listener by VideoChatApplication.loginState. A login runs a ResponseTask inside a second
 * AsyncTask. Its ResponseListener callbacks set loginState, and onPostExecute then shows a toast
 * and refreshes the buttons. A successful response starts and binds ChatBackgroundService, whose
 * binder fills chatService. Streaming-state changes arrive only between onResume and onPause, and
 * showResponse and startStreaming turn a server reply into a video chat; onDestroy stops the
 * service and ends the process.
 */
package videochat.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import video.camera.support.util.CameraHelper;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import app.listeners.CancelListener;
import app.listeners.CancelWlanListener;
import app.listeners.DialogKeyListener;
import app.listeners.EnableWlanListener;
import app.listeners.LoginCameraListListener;
import app.listeners.LoginFilmListListener;
import app.listeners.LoginWatchListener;
import app.listeners.OpenCameraListListener;
import app.listeners.OpenFilmListListener;
import app.listeners.OpenMoreInfoListener;
import app.listeners.OverlayNoListener;
import app.listeners.OverlayYesListener;
import app.listeners.ProduceCheckListener;
import app.listeners.ProduceClickListener;
import app.listeners.ProduceLoginCheckListener;
import app.listeners.ResetLoginRunnable;
import app.listeners.ShowCameraPreviewRunnable;
import app.listeners.WatchCameraListener;

import app.tour.ArrowTourDialog;
import app.tour.TourStep;

import app.network.ResponseListener;
import app.network.ResponseTask;
import app.network.ServerClient;

import app.browse.CameraController;
import app.browse.CameraView;

import app.chatui.AuthDialogFragment;
import app.chatui.SplashDialog;

import videochat.mvp.CommandQueue;
import videochat.mvp.MvpCommand;

import app.stream.CameraInitTask;
import app.stream.Flags;
import app.model.ServerResponse;
import app.common.OrientationListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;
import videochat.floatingWindow.CameraPreview;
import videochat.util.CameraObj;
import videochat.util.Define;

/**
 * The static helpers near the end take a RootActivity so that the listener and runnable classes
 * can call back into this activity through one entry point each.
 */
public final class RootActivity
  extends Activity
  implements AuthDialogFragment.LoginCallback, ResponseListener, OrientationListener, CameraView
{
  /**
   * These statics live as long as the process; onCreate clears autoLoginPending and splashPending,
   * so the auto-login and the splash run once per process, not once per activity instance.
   */
  public static boolean autoLoginPending = true;
  public static boolean splashPending = true;
  /**
   * Copied from the "first_start" preference in onCreate before onCreate writes false to it, so it
   * is true only on the first launch after the preferences were empty.
   */
  public static boolean firstStart = true;
  public Button cameraListButton = null;
  public ToggleButton produceButton = null;
  public Button filmListButton = null;
  public Button moreInfoButton = null;
  public Button watchCameraButton = null;
  /**
   * onResume casts this to AuthDialogFragment, so anything stored here must be one; the cast
   * reattaches the dialog's callback to the current activity instance.
   */
  public DialogFragment pendingDialog = null;
  /**
   * Null until the binding started by startChatService completes, and again after a disconnect;
   * updateButtons disconnects the XMPP connection only while this is set.
   */
  public ChatBackgroundService chatService = null;
  public BroadcastReceiver commandReceiver = null;
  /**
   * Must be created before the streaming state goes from 0 to 1, because onStreamingStateChanged
   * cancels it without a null guard beyond the check.
   */
  public ProgressDialog waitDialog = null;
  /**
   * Bound in startChatService and unbound in onDestroy; the binder cast requires the service to
   * return a ChatBackgroundService.LocalBinder.
   */
  public final ServiceConnection serviceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName classname, IBinder service)
    {
      RootActivity.this.chatService = ((ChatBackgroundService.LocalBinder)service).getService();
    }

    public void onServiceDisconnected(ComponentName classname)
    {
      RootActivity.this.chatService = null;
    }
  };
  /**
   * Set by the first back press and cleared by exitResetTask two seconds later.
   */
  public boolean exitPending = false;
  /**
   * Created with the activity on the main thread, so exitResetTask runs there and can change
   * exitPending without extra locking.
   */
  public final Handler handler = new Handler();
  public SharedPreferences preferences = null;
  public CameraController streamer = null;
  /**
   * startStreaming dismisses this and showResponse reads it, so it must be set before a stream
   * reply arrives.
   */
  public ProgressDialog streamDialog = null;
  /**
   * Its label and description are passed to CameraController.startVideoChat, so it must be chosen
   * before startStreaming gets a link.
   */
  public CameraObj camera = null;
  
  // Ends the "press back again to close" window.
  public final Runnable exitResetTask = new Runnable()
  {
    public void run()
    {
      exitPending = false;
    }
  };
  
  /**
   * Looks up the home-screen views and gives the camera list, film list and more-info buttons
   * their logged-in listeners at full alpha. watchCameraButton is only looked up here; its
   * listener comes from updateButtons. Called from onCreate, onResume and rebindViews, and each of
   * those callers runs updateButtons afterwards so a logged-out state is applied on top.
   */
  public final void bindViews()
  {
    cameraListButton = ((Button)findViewById(R.id.cameraListButton));
    produceButton = ((ToggleButton)findViewById(R.id.produceButton));
    filmListButton = ((Button)findViewById(R.id.filmListButton));
    moreInfoButton = ((Button)findViewById(R.id.moreInfoButton));
    watchCameraButton = ((Button)findViewById(R.id.watchCameraButton));
    TextView imprintLink = (TextView)findViewById(R.id.imprintLink);
    ImageView mobileAppLogo = (ImageView)findViewById(R.id.mobileAppLogo);
    ImageView inAppLogo = (ImageView)findViewById(R.id.inAppLogo);
    
    Checks.check(null, filmListButton != null);
    Checks.check(null, moreInfoButton != null);
    Checks.check(null, imprintLink != null);
    Checks.check(null, mobileAppLogo != null);
    Checks.check(null, inAppLogo != null);
    Checks.check(null, cameraListButton != null);
    Checks.check(null, produceButton != null);
    
    
    // Each button is null-guarded so a layout without it still gets the other buttons wired.
    if (cameraListButton != null)
    {
      cameraListButton.setAlpha(Define.buttonEnabled);
      cameraListButton.setOnClickListener(new OpenCameraListListener(this));
    }
    // Has its own null check and also hides the toggle when the device has no camera.
    updateProduceButton();
    
    if (filmListButton != null)
    {
      filmListButton.setAlpha(Define.buttonEnabled);
      filmListButton.setOnClickListener(new OpenFilmListListener(this));
    }
    
    if (moreInfoButton != null)
    {
      moreInfoButton.setAlpha(Define.buttonEnabled);
      moreInfoButton.setOnClickListener(new OpenMoreInfoListener(this));
    }
    
    imprintLink.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        RootActivity.openImprint(RootActivity.this);
      }
    });
    // Both logos open the same web page in an external browser through ACTION_VIEW.
    mobileAppLogo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://vendor.example/"));
        RootActivity.this.startActivity(intent);
      }
    });
    inAppLogo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://vendor.example/"));
        RootActivity.this.startActivity(intent);
      }
    });
    
    
  }
  
  /**
   * Shows a cancelable progress dialog, then waits for the login request on a pool thread. The
   * reply itself only sets loginState through onResponse, onStatusCode or onError. Reached from
   * onCreate's auto-login and, through triggerLogin, from outside this class.
   */
  public final void performLogin()
  {
    final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.login), "", true);
    progress.setCancelable(true);
    final AsyncTask loginTask = new AsyncTask()
    {
      public Object doInBackground(Object ... params)
      {
        try
        {
          AsyncTask task = new ResponseTask(RootActivity.this);
          // The request URL is the server base plus the login command, the session parameters from
          // ServerClient and API version 3.
          String url = CameraHelper.baseUrl() + "&c=login";
          url = url + ServerClient.sessionParams();
          url = url + "&api=3";
          task.execute(new String[] { url });
          // get() blocks this pool thread until ResponseTask finishes, so onPostExecute reads
          // loginState only after the listener callbacks have set it; blocking here keeps the UI
          // thread free.
          task.get();
        }
        catch (InterruptedException e) {}catch (ExecutionException e) {}
        return null;
      }
      
      public void onPostExecute(Object result)
      {
        super.onPostExecute(result);
        // The user can cancel the progress dialog, so it may already be gone when the request
        // ends.
        if (progress.isShowing()) {
          progress.dismiss();
        }
        // The outcome comes only from loginState, which the ResponseListener callbacks set
        // while the inner task runs: 1 after onResponse, 2 after onStatusCode, 3 after onError.
        // Any other value skips the toast, and an interrupted or failed wait also leaves the value
        // as it was.
        switch (VideoChatApplication.loginState)
        {
          case 4: 
            Toast.makeText(RootActivity.this, R.string.networkTimeout, Toast.LENGTH_SHORT).show();
            break;
          case 2: 
            Toast.makeText(RootActivity.this, R.string.loginAccessDenied, Toast.LENGTH_SHORT).show();
            break;
          case 1: 
            Toast.makeText(RootActivity.this, R.string.loginComplete, Toast.LENGTH_SHORT).show();
            break;
          case 3: 
            Toast.makeText(RootActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
            RootActivity.showNetworkDialog(RootActivity.this);
            break;
          case 5: 
            // Clears the stored password and posts ResetLoginRunnable to the UI thread.
            RootActivity.resetLoginState(RootActivity.this);
            break;
        }
        // Order matters: bindViews puts every button back into its logged-in state, and
        // updateButtons then dims them and swaps in the login listeners whenever the state is 0, 2
        // or 3.
        RootActivity.rebindViews(RootActivity.this);
        RootActivity.this.updateButtons();
      }
    };
    // The outer task goes to the thread pool because the inner ResponseTask uses execute(), which
    // runs tasks one after another on the serial executor; if the outer task held that executor,
    // the inner one could not start while get() waits for it.
    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
  
  /**
   * Syncs the produce toggle with VideoChatApplication.streamingState: hidden for -99, checked for
   * 1 and above, unchecked otherwise. Example: state 2 gives a visible, checked toggle with
   * ProduceLoginCheckListener attached.
   */
  public final void updateProduceButton()
  {
    ToggleButton button = produceButton;
    if (button == null) {
      return;
    }
    button.setAlpha(Define.buttonEnabled);
    
    // -99 marks a device without a usable camera.
    if (VideoChatApplication.streamingState == Define.MVP_STATUSC_NO_CAMERA) {
      button.setVisibility(View.GONE);
    } else {
      button.setVisibility(View.VISIBLE);
      if (VideoChatApplication.streamingState >= 1)
      {
        // Removing the listener first keeps the programmatic setChecked(true) from being reported
        // to the previous listener as a user toggle.
        button.setOnCheckedChangeListener(null);
        button.setChecked(true);
      }
      else
      {
        button.setChecked(false);
      }
      Checks.check(null, produceButton != null);
      // Attached after the checked state is set, so it sees only later changes.
      produceButton.setOnCheckedChangeListener(new ProduceLoginCheckListener(this));
      // Drops the ProduceClickListener that updateButtons installs while logged out.
      button.setOnClickListener(null);
    }
  }
  
  /**
   * Example: after logout loginState is 2, so the camera list, produce, film list and watch
   * buttons get alpha Define.buttonDisabled and listeners that lead to a login, the subtitle reads
   * logged out, and a bound chat service's XMPP connection is dropped. moreInfoButton keeps its
   * listener in that case.
   */
  public void updateButtons()
  {
    ActionBar actionbar = getActionBar();
    // 0, 2 and 3 (a network error) count as logged out. 1 is logged in. Other values leave the
    // buttons as they are.
    switch (VideoChatApplication.loginState)
    {
    default: 
      break;
    case 0: 
    case 2: 
    case 3: 
      if (cameraListButton != null)
      {
        cameraListButton.setAlpha(Define.buttonDisabled);
        cameraListButton.setOnClickListener(new LoginCameraListListener(this));
      }
      if (produceButton != null)
      {
        produceButton.setAlpha(Define.buttonDisabled);
        produceButton.setOnCheckedChangeListener(new ProduceCheckListener(this, produceButton));
        produceButton.setOnClickListener(new ProduceClickListener(this));
      }
      if (filmListButton != null)
      {
        filmListButton.setAlpha(Define.buttonDisabled);
        filmListButton.setOnClickListener(new LoginFilmListListener(this));
      }
      if (watchCameraButton != null)
      {
        watchCameraButton.setAlpha(Define.buttonDisabled);
        watchCameraButton.setOnClickListener(new LoginWatchListener(this));
      }
      if (actionbar != null) {
        actionbar.setSubtitle(R.string.statusLoggedOut);
      }
      if (chatService != null) {
        // The connection is a static field of the service class and is read only after the binding
        // exists.
        AbstractXMPPConnection connection = ChatBackgroundService.connection;
        if (connection != null) {
          connection.disconnect();
        }
      }
      break;
    case 1: 
      if (cameraListButton != null)
      {
        cameraListButton.setAlpha(Define.buttonEnabled);
        cameraListButton.setOnClickListener(new OpenCameraListListener(this));
      }
      // Also restores the produce toggle's visibility and checked state from the streaming state.
      updateProduceButton();
      if (filmListButton != null)
      {
        filmListButton.setAlpha(Define.buttonEnabled);
        filmListButton.setOnClickListener(new OpenFilmListListener(this));
      }
      if (moreInfoButton != null)
      {
        moreInfoButton.setAlpha(Define.buttonEnabled);
        moreInfoButton.setOnClickListener(new OpenMoreInfoListener(this));
      }
      if (watchCameraButton != null)
      {
        watchCameraButton.setAlpha(Define.buttonEnabled);
        watchCameraButton.setOnClickListener(new WatchCameraListener(this));
      }
      if (actionbar != null) {
        // The subtitle shows the logged-in text followed by the current user name.
        actionbar.setSubtitle(getResources().getString(R.string.statusLoggedIn) + " " + VideoChatApplication.username);
      }
      break;
    }
  }
  
  /**
   * Clears and saves empty credentials, so the next process start finds no user name and skips the
   * automatic login. State 2 is the same value an access-denied reply sets, and updateButtons then
   * disconnects a bound chat service.
   */
  public final void logout()
  {
    VideoChatApplication.username = "";
    VideoChatApplication.password = "";
    VideoChatApplication.saveCredentials();
    VideoChatApplication.loginState = 2;
    Toast.makeText(this, R.string.successfully_logout, Toast.LENGTH_SHORT).show();
    updateButtons();
  }
  
  @Override
  public void onError(String error)
  {
    // Called by ResponseTask when the request fails; performLogin then shows the network dialog.
    VideoChatApplication.loginState = 3;
  }
  
  public void onBackPressed()
  {
    // A second back press within two seconds closes the app.
    if (exitPending)
    {
      // The same call with false is made in onDestroy and before a logout while streaming;
      // onActivityResult passes true.
      MvpCommand.checkAndStart(this, chatService, false, 600, Define.defaultUserAgent);
      super.onBackPressed();
    }
    else
    {
      exitPending = true;
      Toast.makeText(this, getString(R.string.reallyClose), Toast.LENGTH_SHORT).show();
      // exitResetTask clears the flag after 2000 ms if no second press came.
      handler.postDelayed(exitResetTask, 2000L);
    }
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }
  
  /**
   * Sets CommandQueue.stopped, makes the same MvpCommand call as the second back press, then stops
   * the chat service and releases what onCreate and startChatService registered, each step in its
   * own try block so one failure does not skip the rest.
   */
  public void onDestroy()
  {
    super.onDestroy();
    CommandQueue.stopped = true;
    MvpCommand.checkAndStart(this, chatService, false, 600, Define.defaultUserAgent);
    stopService(new Intent(this, ChatBackgroundService.class));
    try
    {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // which RuntimeException covers.
      unregisterReceiver(commandReceiver);
    }
    catch (RuntimeException e) {}
    try
    {
      // Throws when the service was never bound, which happens when no login succeeded in this
      // process and startChatService never ran.
      unbindService(serviceConnection);
    }
    catch (Exception e) {}
    try
    {
      if (handler != null) {
        handler.removeCallbacks(exitResetTask);
      }
    }
    catch (Exception e) {}
    // Ends the whole process, so the static flags autoLoginPending, splashPending and firstStart
    // start from their initial values on the next launch.
    android.os.Process.killProcess(android.os.Process.myPid());
  }
  

  /**
   * AuthDialogFragment calls this when its dialog closes. It refreshes the buttons and, after a
   * successful login, shows the arrow tour once per install.
   */
  @Override
  public void onDismissed() {
    updateButtons();
    if (VideoChatApplication.loginState != 1) {
      return;
    }
    Checks.check(null, preferences != null);
    if (!preferences.getBoolean("assistantShown", false))
    {
      ArrayList<TourStep> steps = new ArrayList<TourStep>();
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      
      ArrowTourDialog dialog = new ArrowTourDialog();
      // Tour order is watch, camera list, produce (left out for a device with no camera), film
      // list, then more info.
      addHelpItem(steps, this.watchCameraButton, R.string.helpTextWatchCameraButton);
      addHelpItem(steps, this.cameraListButton, R.string.helpTextCameraListButton);
      

      if (VideoChatApplication.streamingState != Define.MVP_STATUSC_NO_CAMERA) {
        addHelpItem(steps, this.produceButton, R.string.helpTextProduceButton);
      }
      addHelpItem(steps, this.filmListButton, R.string.helpTextFilmButton);
      addHelpItem(steps, this.moreInfoButton, R.string.helpTextMoreInfoButton);
      
      dialog.steps = steps;
      dialog.show(transaction, ArrowTourDialog.class.getName());
      
      // Saved after the dialog is shown, so later logins skip the tour.
      preferences.edit().putBoolean("assistantShown", true).apply();
    }
  }
  

  public void onOptionsMenuClosed(Menu menu)
  {
    super.onOptionsMenuClosed(menu);
  }
  
  /**
   * Titles the user menu entry "login" for states 0 and 2 and "change user" for 1; state 3 and
   * other values keep the title the entry already has.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    switch (VideoChatApplication.loginState)
    {
    case 0: 
      menu.findItem(R.id.changeUser).setTitle(R.string.login);
      break;
    case 2: 
      menu.findItem(R.id.changeUser).setTitle(R.string.login);
      break;
    case 1: 
      menu.findItem(R.id.changeUser).setTitle(R.string.changeUser);
    }
    return super.onPrepareOptionsMenu(menu);
  }
  

  public void onRequestPermissionsResult(int permReq, String[] permList, int[] permStatus)
  {
    if (permReq == Define.PERMISSIONS_REQUEST_CODE_CAMERA)
    {
      // The request must return at least three results, and the first three must all be granted;
      // otherwise nothing happens. The overlay settings screen then reports back through
      // onActivityResult with the overlay request code.
      if ((permStatus.length >= 3) && (permStatus[0] == PackageManager.PERMISSION_GRANTED) && (permStatus[1] == PackageManager.PERMISSION_GRANTED) && (permStatus[2] == PackageManager.PERMISSION_GRANTED))
      {
        Toast.makeText(this, R.string.hintForOverlayDialog, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, Define.PERMISSIONS_REQUEST_CODE_OVERLAY);
      }
    }
  }
  
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    if (reqCode == Define.PERMISSIONS_REQUEST_CODE_OVERLAY) {
      // From Android 6 the overlay right is granted in settings and checked with canDrawOverlays;
      // if it is still missing, nothing happens.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {

        if (Settings.canDrawOverlays(this))
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(R.string.DialogStartStreamingTitle).setMessage(R.string.DialogStartStreamingText).setCancelable(false).setPositiveButton(R.string.Yes, new OverlayYesListener(this)).setNegativeButton(R.string.No, new OverlayNoListener(this));
          
          AlertDialog alert = builder.create();
          alert.show();
        }
      }
      else {
        // Below Android 6 no overlay grant is needed, so streaming starts without asking.
        MvpCommand.checkAndStart(this, chatService, true, 600, Define.defaultUserAgent);
      }
    }
  }
  

  /**
   * Runs setup in this order: splash, layout, preferences, view binding, camera test, button
   * state, automatic login, receiver registration, and finally the first-start flag.
   */
  public void onCreate(Bundle earlySaved)
  {
    super.onCreate(earlySaved);
    


    if (splashPending) {
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      DialogFragment dialog = new SplashDialog();
      dialog.show(transaction, "SplashScreenDialogFrag");
      splashPending = false;
    }
    setContentView(R.layout.activity_root);
    
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    





    firstStart = preferences.getBoolean("first_start", true);
    
    bindViews();
    

    Checks.check(null, preferences != null);
    // The camera test runs only when Flags.enabled is set and the device is not already known to
    // have no camera.
    if ((Flags.enabled) && (VideoChatApplication.streamingState != Define.MVP_STATUSC_NO_CAMERA)) {
      // With no camera, the streaming state becomes -99, which hides the produce button and leaves
      // it out of the tour.
      if (Camera.getNumberOfCameras() <= 0) {
        VideoChatApplication.updateStreamingState(Define.MVP_STATUSC_NO_CAMERA);
      } else {
        FrameLayout cameraTestPreviewContainer = (FrameLayout)findViewById(R.id.testCameraPreviewSurfaceContainer);
        CameraPreview cameraTestPreview = null;
        if (cameraTestPreviewContainer != null)
        {
          cameraTestPreviewContainer.setVisibility(View.VISIBLE);
          cameraTestPreview = (CameraPreview)cameraTestPreviewContainer.getChildAt(0);
        }
        // Before Android 6 the camera is opened at once and handed to the preview; from Android 6
        // ShowCameraPreviewRunnable does the showing on the UI thread.
        if (cameraTestPreview != null) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
          {

            CameraHelper.initialize();
            


            CameraPreview.setCamera(VideoChatApplication.camera);
          }
          else
          {
            runOnUiThread(new ShowCameraPreviewRunnable(this, cameraTestPreviewContainer, cameraTestPreview));
          }
        }
        // CameraInitTask is started even when no preview view was found, in which case it gets
        // null for the preview.
        new CameraInitTask(this, cameraTestPreview, cameraTestPreviewContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
    // Applies the logged-out look before any login attempt, since loginState has not been set to 1
    // yet.
    updateButtons();
    if (autoLoginPending) {
      autoLoginPending = false;
      

      Checks.check(null, VideoChatApplication.password != null);
      Checks.check(null, VideoChatApplication.username != null);
      // No request is sent when the user is already logged in or either credential is missing.
      // Example: an empty user name after a logout leads to the timer branch instead of
      // performLogin.
      if ((VideoChatApplication.loginState == 1) || (VideoChatApplication.username == null) || (VideoChatApplication.username.isEmpty()) || (VideoChatApplication.password == null) || (VideoChatApplication.password.isEmpty()))
      {



        // The reset is delayed by 3000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
          public void run()
          {
            // the timer's thread ends after its one task
            timer.cancel();
            // Runs on the timer thread; resetLoginState hands the UI work to the main thread
            // through runOnUiThread.
            RootActivity.resetLoginState(RootActivity.this);
          }
        }, 3000L);
      }
      else {
        performLogin();
      }
    }
    // Registered for two actions and unregistered in onDestroy.
    commandReceiver = new CommandReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("SendCommand");
    intentFilter.addAction("ServiceSendMessageToChatroomAction");
    registerReceiver(commandReceiver, intentFilter);
    
    preferences.edit().putBoolean("first_start", false).apply();
  }
  
  /**
   * The constructor is private, but as a nested class it can still be created from RootActivity.
   */
  public static class CommandReceiver
  extends BroadcastReceiver
  {
    private CommandReceiver() {}
    
    public final void onReceive(Context context, Intent intent) {
      if ("SendCommand".equals(intent.getAction())) {
        // Only the SendCommand action is looked at; the other registered action reaches this
        // method without any effect. An intent without extras gives null.
        intent.getStringExtra("SendCommand");
      }
    }
  }
  
  /**
   * Changing the user while streaming (state 1 or 2) asks for confirmation first; in any other
   * state the user is logged out and the login is reset at once. Every path returns what the
   * superclass returns.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    
    switch (id)
    {
    case R.id.changeUser: 
      switch (VideoChatApplication.streamingState) {
      default: 
        logout();
        VideoChatApplication.password = "";
        runOnUiThread(new ResetLoginRunnable(this));
        break;
      case 1: 
      case 2: 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.DialogLogoutWhileStreamingTitle).setMessage(R.string.DialogLogoutWhileStreamingText).setCancelable(false).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id) {
            // On yes, makes the same MvpCommand call as on exit, unchecks the produce toggle, logs
            // out, then resets the login.
            MvpCommand.checkAndStart(RootActivity.this, RootActivity.this.chatService, false, 600, Define.defaultUserAgent);
            
            Checks.check(null, RootActivity.this.produceButton != null);
            RootActivity.this.produceButton.setChecked(false);
            RootActivity.this.logout();
            
            RootActivity.resetLoginState(RootActivity.this);
          }
        }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
        {
          // No only closes the dialog; streaming and login stay as they are.
          public void onClick(DialogInterface dialog, int id)
          {
          }
          
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
      break;
    case R.id.settingsItem: 
      startActivity(new Intent(this, ConfigurationActivity.class));
      break;
    case R.id.imprintItem: 
      startActivity(new Intent(this, ImprintActivity.class));
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Paired with the add in onResume, so streaming-state changes reach this activity only while it
   * is in the foreground.
   */
  public void onPause()
  {
    VideoChatApplication.streamingStateListeners.remove(this);
    super.onPause();
  }
  
  public void onResume()
  {
    // Rebinds before updateButtons, the same order performLogin uses, so the login state is
    // applied last.
    bindViews();
    VideoChatApplication.streamingStateListeners.add(this);
    updateButtons();
    super.onResume();
    // Reapplies the forced landscape orientation each time the screen returns when that preference
    // is on.
    if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
      VideoChatApplication.applyOrientation(this);
    }
    if (pendingDialog != null)
    {
      ((AuthDialogFragment)pendingDialog).callback = this;
    }
  }
  
  /**
   * ResponseTask calls this on success; loginState must be 1 before startChatService, which checks
   * it.
   */
  @Override
  public void onResponse(ServerResponse response)
  {
    VideoChatApplication.loginState = 1;
    startChatService();
  }
  

  /**
   * Any status code the task reports counts as access denied.
   */
  @Override
  public void onStatusCode(int code)
  {
    VideoChatApplication.loginState = 2;
  }
  


  /**
   * Part of CameraView; the home screen does nothing with a camera list.
   */
  @Override
  public void onCamerasLoaded(ArrayList<CameraObj> cams) {}
  


  public final void addHelpItem(ArrayList<TourStep> steps, Button elem, int textId)
  {
    // Only non-null, visible buttons get a step, so hidden buttons never get an arrow; the
    // arrow is offset 10 px down.
    if ((elem != null) && (elem.getVisibility() == View.VISIBLE)) {
      steps.add(new TourStep(elem, getString(textId), new Point(0, 10)));
    }
  }
  
  /**
   * Builds one of two non-cancelable dialogs. RetryListener and CancelListener handle the Wi-Fi
   * case, and EnableWlanListener and CancelWlanListener handle the other.
   */
  public static void showNetworkDialog(RootActivity caller)
  {
    ConnectivityManager connMgr = (ConnectivityManager)caller.getSystemService(Context.CONNECTIVITY_SERVICE);
    // When Wi-Fi is connected the dialog offers a retry; otherwise it asks to turn on WLAN.
    boolean isWifiConn = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    AlertDialog dialog;
    if (isWifiConn) {
      dialog = new AlertDialog.Builder(caller).setTitle(R.string.dialogNoInternetTitle).setMessage(R.string.dialogNoInternetMessage).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.retry, new RetryListener(caller)).setNegativeButton(android.R.string.cancel, new CancelListener(caller)).setOnKeyListener(new DialogKeyListener(caller)).create();
    } else {
      dialog = new AlertDialog.Builder(caller).setTitle(R.string.dialogActivateWlanTitle).setMessage(R.string.dialogActivateWlanText).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.Yes, new EnableWlanListener(caller)).setNegativeButton(R.string.No, new CancelWlanListener(caller)).create();
    }
    dialog.show();
  }
  
  /**
   * Passes the credentials as extras and starts the service so it runs on its own, then binds to
   * it so chatService gets set. BIND_ADJUST_WITH_ACTIVITY lets the service's importance follow
   * whether this activity is visible.
   */
  public void startChatService()
  {
    Checks.check(null, VideoChatApplication.loginState == 1);
    Intent intent = new Intent(this, ChatBackgroundService.class);
    intent.putExtra("username", VideoChatApplication.username);
    intent.putExtra("password", VideoChatApplication.password);
    startService(intent);
    bindService(new Intent(this, ChatBackgroundService.class), serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
  }
  



  /**
   * Runs only while this activity is registered, between onResume and onPause.
   */
  @Override
  public void onStreamingStateChanged(int previous, int next)
  {
    if (previous == 0) {
      // Only a change from 0 to 1 is handled; it requires waitDialog to have been created.
      if (next == 1)
      {
        Checks.check(null, waitDialog != null);
        waitDialog.cancel();
        
        if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false))
        {
          // Sensor landscape first. On API 18+ the rotation is saved in screenOrientationMode and a
          // landscape is locked at once, reverse landscape when the display is turned by 270
          // degrees.
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            VideoChatApplication.screenOrientationMode = VideoChatApplication.getDisplayRotation(getApplicationContext());
            setRequestedOrientation(VideoChatApplication.screenOrientationMode == Surface.ROTATION_270
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
        }
      }
    }
  }
  

  /**
   * Expects a JSON body carrying an rtspLink string. A reply without that field, or a body that
   * does not parse, reaches startStreaming as null, which shows the no-video toast.
   */
  @Override
  public void showResponse(ServerResponse response)
  {
    try
    {
      JSONObject json = new JSONObject(response.body);
      // getString throws JSONException when rtspLink is absent; the catch then ends the call as
      // a missing link.
      String rtspLink = json.getString("rtspLink");
      Checks.check(null, streamDialog != null);
      if (streamDialog.isShowing()) {
        streamDialog.show();
      }
      startStreaming(rtspLink);
    }
    catch (JSONException e) {
      startStreaming(null);
    }
  }
  

  /**
   * Dismisses the stream dialog and gives screen rotation back to the user before checking the
   * link, so both happen even when the link is missing. With a non-empty link, the chosen camera's
   * label and description start the video chat.
   */
  public final void startStreaming(String rtspLink)
  {
    Checks.check(null, streamDialog != null);
    streamDialog.dismiss();
    
    // Clears any requested orientation, then hands rotation back to the user's setting.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    
    if ((rtspLink == null) || rtspLink.isEmpty()) {
      Toast.makeText(this, R.string.errNoURLToVideo, Toast.LENGTH_LONG).show();
      return;
    }
    
    Checks.check(null, camera != null);
    Checks.check(null, streamer != null);
    CameraController.startVideoChat(camera.label, camera.description, rtspLink);
  }
  
  /**
   * Safe to call from a worker thread such as the auto-login timer, because the UI reset is posted
   * with runOnUiThread; the password is cleared at once on the calling thread.
   */
  public static void resetLoginState(RootActivity self)
  {
    VideoChatApplication.password = "";
    self.runOnUiThread(new ResetLoginRunnable(self));
  }
  
  public static void openImprint(RootActivity self)
  {
    self.startActivity(new Intent(self, ImprintActivity.class));
  }
  

  /**
   * Opens the camera list only when the application reports a network, otherwise shows a toast;
   * openFilmList below works the same way for the film list.
   */
  public static void openCameraList(RootActivity self)
  {
    if (((VideoChatApplication)self.getApplication()).isNetworkAvailable()) {
      Intent intent = new Intent(self, CameraListActivity.class);
      self.startActivity(intent);
    } else {
      Toast.makeText(self, R.string.noNetwork, Toast.LENGTH_LONG).show();
    }
  }
  
  public static void openFilmList(RootActivity self)
  {
    if (((VideoChatApplication)self.getApplication()).isNetworkAvailable()) {
      Intent intent = new Intent(self, FilmListActivity.class);
      self.startActivity(intent);
    } else {
      Toast.makeText(self, R.string.noNetwork, Toast.LENGTH_LONG).show();
    }
  }
  
  public static void openMoreInfo(RootActivity self)
  {
    self.startActivity(new Intent(self, MoreInfoActivity.class));
  }
  
  /**
   * Static wrapper so code outside this class can rebind the views; callers still need
   * updateButtons afterwards.
   */
  public static void rebindViews(RootActivity self)
  {
    self.bindViews();
  }
  

  /**
   * Static wrapper that starts performLogin, including its progress dialog and pool task.
   */
  public static void triggerLogin(RootActivity self)
  {
    self.performLogin();
  }
}
