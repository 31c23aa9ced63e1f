/*
 * Lists cameras as rows or tiles, lets the user pin cameras, and starts a video chat from a tapped
 * one. onCreate builds the view for the static VideoChatApplication.listStyle and asks a
 * CameraController, built with this activity as its view, to load cameras. The list arrives in
 * onCamerasLoaded, which marks pinned ids, sorts the cameras and refills the adapter. A tap on an
 * available camera shows a progress dialog and calls activateCamera; showResponse takes the stream
 * link from the reply, and startStream opens the chat, while onStatusCode and onError report
 * failures. The requestPending flag, the progress dialog and the refresh timer are shared between
 * these callbacks and the lifecycle methods.
 */
package videochat.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import app.lists.CameraListAdapter;
import app.browse.CameraRefreshTask;
import app.browse.CameraController;
import app.browse.CameraView;
import app.model.ServerResponse;
import app.chatui.TitleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import videochat.VideoChatApplication;
import videochat.util.CameraObj;
import videochat.util.Define;
import videochat.util.VideoStatusComparator;

public class CameraListActivity extends Activity implements AdapterView.OnItemClickListener, CameraView {
  public ProgressDialog progressDialog = null;
  /**
   * Replaced by a new, empty adapter on each manual or swipe refresh; onCamerasLoaded fills
   * whichever adapter this field holds when its runnable runs.
   */
  public CameraListAdapter adapter = null;
  public AbsListView listView = null;
  /**
   * Set on every tap, even on an offline camera; startStream reads its label and description for
   * the chat.
   */
  public CameraObj selectedCamera = null;
  public CameraController cameraUpdater = null;
  /**
   * Blocks a second activation while one is outstanding. It is cleared by onResume, onStatusCode,
   * onError, a camera without a URL and a missing stream link; after a chat starts it stays set
   * until the activity resumes.
   */
  public boolean requestPending = false;
  /**
   * Holds camera.baseId values. It is stored per user under username + "_pinnedList".
   */
  public Set<String> pinnedCameras = new HashSet<String>();
  public SwipeRefreshLayout swipeRefreshLayout = null;

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.filmlistmenu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onPrepareOptionsMenu(@NonNull Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    MenuItem switchLayoutMenuItem = menu.findItem(R.id.listTypeItem);
    int listType = VideoChatApplication.listStyle;
    //if it is 0 -> it is a list -> there two icons on the menu: tile = 0
    int newListType = R.drawable.iconmenutiles;
    int newTitle = 0;
    // For 0 the list is shown and the item offers tiles; for 1 the grid is shown and it offers the
    // list; any other value falls back to the tile icon and title.
    switch(listType)
    {
      case 0:
        newListType = R.drawable.iconmenutiles;
        newTitle = R.string.actionBarAlternateTextTileItemString;
        break;
      case 1:
        newListType = R.drawable.iconmenulist;
        newTitle = R.string.actionBarAlternateTextListItemString;
        break;
      default:
        newListType = R.drawable.iconmenutiles;
        newTitle = R.string.actionBarAlternateTextTileItemString;
        break;
    }

    Checks.check(null, switchLayoutMenuItem != null);

    switchLayoutMenuItem.setIcon(newListType);
    switchLayoutMenuItem.setTitle(newTitle);

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    /*
     * cameraUpdater loads the camera list and refreshes it periodically
     */
    this.cameraUpdater = new CameraController(this);

    Checks.check(null, VideoChatApplication.preferences != null);
    // Pins are kept per username, so each login on this device sees its own set; a missing key
    // yields an empty set.
    this.pinnedCameras = VideoChatApplication.preferences.getStringSet(VideoChatApplication.username + "_pinnedList", new HashSet<String>());

    final ActionBar actionBar = this.getActionBar();
    if(actionBar != null)
    {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      if(VideoChatApplication.username == null)
        actionBar.setSubtitle(R.string.statusLoggedOut);
      else
        actionBar.setSubtitle(this.getResources().getString(R.string.statusLoggedIn) + " " + VideoChatApplication.username);
    }


    //check if it is a film list or camera list
    int listType = VideoChatApplication.listStyle;
    //if it is 0 -> it is a list -> there two icons on the menu: tile = 0
    this.setContentView(listType==0?R.layout.film_list:R.layout.camera_grid);
    int layoutRowId = 0;
    // Only 0 picks list rows; any other value gives tiles, matching the film_list/camera_grid
    // choice above.
    switch(listType)
    {
      case 0:
        layoutRowId = R.layout.camera_row;
        break;
      case 1:
      default:
        layoutRowId = R.layout.camera_tile;
        break;
    }
    this.adapter = new CameraListAdapter(this, layoutRowId);

    this.listView = ((AbsListView) findViewById(R.id.cameraListView));
    this.listView.setOnItemClickListener(this);
    this.registerForContextMenu(this.listView);
    // The view is given the adapter through whichever of the two types it is; any other
    // AbsListView gets none.
    if(this.listView instanceof ListView) {
      ((ListView)this.listView).setAdapter(this.adapter);
    } else if(this.listView instanceof GridView) {
      ((GridView)this.listView).setAdapter(this.adapter);
    }

    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage(getResources().getString(R.string.activate_camera));
    // Not cancelable, so the user cannot dismiss it; it stays until onResume, onStatusCode,
    // onError or startStream dismisses it.
    this.progressDialog.setCancelable(false);

    Checks.check(null, this.cameraUpdater != null);
    this.cameraUpdater.loadCameras();

    Checks.check(null, (this.swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swiperefresh)) != null);
    // A pull reloads and swaps in a fresh, empty adapter for the current style; the spinner is
    // stopped in onCamerasLoaded once a non-empty list is shown.
    this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        cameraUpdater.loadCameras();
        int listType = VideoChatApplication.listStyle;
        int layoutRowId = 0;
        switch(listType)
        {
          case 0:
            layoutRowId = R.layout.camera_row;
            break;
          case 1:
          default:
            layoutRowId = R.layout.camera_tile;
            break;
        }
        CameraListActivity.this.adapter = new CameraListAdapter(CameraListActivity.this, layoutRowId);
        if (CameraListActivity.this.listView instanceof ListView) {
          ((ListView) CameraListActivity.this.listView).setAdapter(CameraListActivity.this.adapter);
        } else if (CameraListActivity.this.listView instanceof GridView) {
          ((GridView) CameraListActivity.this.listView).setAdapter(CameraListActivity.this.adapter);
        }
      }
    });
  }

  @Override
  public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    if(v.getId() == R.id.cameraListView) {
      getMenuInflater().inflate(R.menu.videocontextmenu, menu);
      // The shared context menu is used here without its add entry.
      menu.removeItem(R.id.add);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final boolean onContextItemSelected(@NonNull MenuItem item) {
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

    Checks.check(null, this.listView != null);
    // The position in the menu info is the long-pressed item.
    CameraObj camera = (CameraObj) this.listView.getItemAtPosition(menuInfo.position);

    switch(item.getItemId()) {
      case R.id.pin:
        togglePin(camera);
        return true;
      default:
        break;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Flips the flag on the shown object at once, adds or removes its baseId, then stores the set
   * and reloads. onCamerasLoaded only ever sets pinned to true, so clearing a pin on this object
   * relies on the flip here.
   */
  public void togglePin(@NonNull CameraObj camera)
  {
    // onCamerasLoaded sets the flag for every pinned id.
    camera.pinned = !camera.pinned;
    Checks.check(null, this.pinnedCameras != null);
    if (!this.pinnedCameras.contains(camera.baseId)) {
      this.pinnedCameras.add(camera.baseId);
    }
    else
    {
      this.pinnedCameras.remove(camera.baseId);
    }
    Checks.check(null, VideoChatApplication.preferences != null);
    VideoChatApplication.preferences.edit().remove(VideoChatApplication.username + "_pinnedList").apply();
    Checks.check(null, VideoChatApplication.preferences != null);
    VideoChatApplication.preferences.edit().putStringSet(VideoChatApplication.username + "_pinnedList", this.pinnedCameras).apply();
    Checks.check(null, this.cameraUpdater != null);
    this.cameraUpdater.loadCameras();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home behaves like back and also finishes this activity.
        super.onBackPressed();
        finish();
        return true;
      case R.id.updateItem:
        Checks.check(null, this.cameraUpdater != null);
        this.cameraUpdater.loadCameras();
        int listType = VideoChatApplication.listStyle;
        final int layoutId = listType==0?R.layout.camera_row:R.layout.camera_tile;
        // The new adapter starts empty and is filled by onCamerasLoaded.
        this.adapter = new CameraListAdapter(this, layoutId);
        if(this.listView instanceof ListView) {
          ((ListView)this.listView).setAdapter(this.adapter);
        } else if(this.listView instanceof GridView) {
          ((GridView)this.listView).setAdapter(this.adapter);
        }
        break;
      case R.id.listTypeItem:
        //set new layout for the list
        this.finish();
        final Intent intent = new Intent(this, CameraListActivity.class);
        if(VideoChatApplication.listStyle != 0)
        {
          intent.putExtra("ListType", 0);
          VideoChatApplication.listStyle = 0;
        }
        else
        {
          intent.putExtra("ListType", 1);
          VideoChatApplication.listStyle = 1;
        }
        startActivity(intent);
        break;
    }
    // Cases that break fall through to the superclass result; only home returns true directly.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    // The timer is cancelled on every pause and a new one is made in onResume, so no periodic
    // refresh runs while paused.
    Checks.check(null, this.cameraUpdater != null);
    if (null != this.cameraUpdater.refreshTimer) {
      this.cameraUpdater.refreshTimer.cancel();
    }
    super.onPause();

    Checks.check(null, VideoChatApplication.preferences != null);
    // Saved under the key that VideoChatApplication.onCreate reads back on the next start.
    VideoChatApplication.preferences.edit().putInt("CurrentListStyle", VideoChatApplication.listStyle).apply();
  }

  @Override
  public void onResume() {
    // Resets the guard so that, after returning from a chat, a new tap can activate a camera.
    this.requestPending = false;

    if(null != this.progressDialog && progressDialog.isShowing()) {
      this.progressDialog.dismiss();
      // UNSPECIFIED then USER releases any lock, such as the landscape lock from applyOrientation,
      // and gives rotation back to the user's setting.
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
    Checks.check(null, this.cameraUpdater != null);
    // refresh the camera list once a minute
    this.cameraUpdater.refreshTimer = new Timer();
    // The first refresh runs 60 s after resuming, then every 60 s.
    this.cameraUpdater.refreshTimer.scheduleAtFixedRate(new CameraRefreshTask(this.cameraUpdater), 60000L, 60000L);

    // applyOrientation locks only while the streaming state is streaming or active; otherwise this
    // does nothing.
    if(VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
      VideoChatApplication.applyOrientation(this);
    }

    super.onResume();
  }

  @Override
  public final void onBackPressed() {
    super.onBackPressed();
    this.finish();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    Checks.check(null, this.adapter != null);
    this.selectedCamera = this.adapter.getItem(position);

    int messageRefId = 0;

    // Status 1 and 2 count as available; for example, status 2 with a network and no pending
    // request shows the dialog and calls activateCamera. Any other status shows the offline
    // message, and a tap while a request is pending returns without any message.
    switch(this.selectedCamera.status) {
      case 1:
      case 2:
        if( ((VideoChatApplication) getApplication()).isNetworkAvailable() ) {
          if(!this.requestPending) {
            this.requestPending = true;
            Checks.check(null, this.adapter != null);
            final CameraObj camera = this.adapter.getItem(position);
            VideoChatApplication.selectedCameraId = camera.baseId;
            VideoChatApplication.selectedCameraName = camera.label;

            // a camera without a URL cannot be activated
            if( camera.url == null ) {
              this.requestPending = false;
              TitleDialogFragment.newInstance(R.string.cameraActivationFailed).show(getFragmentManager(), "AlertDialogFragment");
              return;
            }

            Checks.check(null, this.progressDialog != null);
            this.progressDialog.show();
            Checks.check(null, this.cameraUpdater != null);
            this.cameraUpdater.activateCamera(camera);
          }
          return;
        }
        messageRefId = R.string.noNetwork;
        break;
      default:
        messageRefId = R.string.msgCameOffline;
        break;

    }

    // Reached only for an offline camera or when no network is available.
    Toast.makeText(this, messageRefId, Toast.LENGTH_LONG).show();
  }

  @Override
  public final void onCamerasLoaded(final ArrayList<CameraObj> cameras) {
    // An empty result closes the activity with a short notice; otherwise the work runs on the UI
    // thread, since it touches the adapter and views.
    if(!cameras.isEmpty()) {
      this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Only sets pinned to true; flags already on the objects are kept.
          for(int cam=0; cam<cameras.size(); cam++) {
            Checks.check(null, pinnedCameras != null);
            if(pinnedCameras.contains(cameras.get(cam).baseId)) {
              cameras.get(cam).pinned = true;
            }
          }

          // Cleared before re-adding so a reload replaces the shown list instead of appending to
          // it.
          adapter.clear();

          try {
            Collections.sort(cameras, new VideoStatusComparator());
          } catch ( RuntimeException e ) {
            // keep the unsorted order if the comparison fails
          }

          final int cameraCount = cameras.size();

          for(int idx=0; idx<cameraCount; idx++) {
            adapter.add(cameras.get(idx));
          }
          adapter.notifyDataSetChanged();

          Checks.check(null, CameraListActivity.this.swipeRefreshLayout != null);
          // Stops the swipe spinner, whether it was started by a pull or is still showing.
          CameraListActivity.this.swipeRefreshLayout.setRefreshing(false);
        }
      });
    } else {
      Toast.makeText(this, R.string.noCamsAvailable, Toast.LENGTH_SHORT).show();
      this.finish();
    }
  }

  @Override
  public final void onStatusCode(int statusCode) {
    // Any status code ends this screen: the guard and dialog are reset, a login code picks its
    // message, any other code gets unknownError, and the activity finishes.
    this.requestPending = false;

    Checks.check(null, this.progressDialog != null);
    if(this.progressDialog.isShowing())
    {
      this.progressDialog.dismiss();
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    int messageId = R.string.unknownError;

    switch(statusCode) {
      case Define.LOGIN_LOCKED:
        messageId = R.string.accountBlocked;
        break;
      case Define.LOGIN_NOT_AUTENTIFIED:
        messageId = R.string.accountNotAutentified;
        break;
      case Define.LOGIN_OR_PWD_WRONG:
        messageId = R.string.wrongUsernameOrPassword;
        break;
      case Define.LOGIN_NO_CREDIT:
        messageId = R.string.noCredit;
        break;
    }

    Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    this.finish();
  }

  @Override
  public void showResponse(ServerResponse serverResponse) {
    String rtspLink = null;

    // The body must be a JSON object with a string rtspLink; bad JSON or a missing key throws
    // JSONException and ends in startStream(null), which shows the no-URL message.
    try {
      final JSONObject jsonObject = new JSONObject(serverResponse.body);

      rtspLink = jsonObject.getString("rtspLink");

      if( null != this.progressDialog && this.progressDialog.isShowing() ) {
        this.progressDialog.show();
      }

      this.startStream(rtspLink);
    } catch( JSONException e ) {
      // a response without a stream link is handled as a missing link
      this.startStream(null);
    }
  }

  @Override
  public final void onError(String errorMessage) {
    // Unlike onStatusCode, this keeps the screen open unless nothing was listed.
    this.requestPending = false;
    Checks.check(null, this.progressDialog != null);
    if( this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();

    Checks.check(null, this.adapter != null);
    // A list that never filled leaves nothing to show, so the screen closes; with cameras already
    // listed it stays open.
    if(this.adapter == null || this.adapter.isEmpty()) {
      this.finish();
    }
  }

  //this method starts the streaming-view
  public final void startStream(String rtspLink) {
    // Dismisses the dialog whether or not it is showing.
    try {
      if( null != this.progressDialog ) {
        this.progressDialog.dismiss();
      }
    } catch( IllegalArgumentException e ) {
      // the dialog may already be detached from the window
    }

    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

    // Both null and an empty link count as missing; the guard is cleared so the user can tap
    // again, and no chat starts.
    if( rtspLink == null || rtspLink.isEmpty() ) {
      this.requestPending = false;
      Toast.makeText(this, R.string.errNoURLToVideo, Toast.LENGTH_LONG).show();

      return;
    }

    Checks.check(null, this.selectedCamera != null);
    Checks.check(null, this.cameraUpdater != null);
    // Uses the camera from the last tap, which set selectedCamera before activation.
    CameraController.startVideoChat(this.selectedCamera.label, this.selectedCamera.description, rtspLink);
  }
}
