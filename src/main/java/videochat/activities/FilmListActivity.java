/*
 * Shows the films delivered by a FilmController as a list or a grid, depending on
 * VideoChatApplication.listStyle, and opens VideoChatActivity for a tapped film. The controller
 * loads films at creation, on a swipe, from the refresh menu item, after a pin toggle, and every
 * minute while the activity is resumed. Results come back through showFilms, which marks pinned
 * films, sorts them and refills the adapter. Pinned film ids are kept per user in the shared
 * preferences under the username followed by "_pinnedList". Choosing the other layout finishes
 * this activity and starts a fresh one with the flipped style.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browse.FilmController;
import app.browse.FilmRefreshTask;
import app.browse.FilmView;
import app.lists.FilmListAdapter;
import app.model.Film;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import videochat.VideoChatApplication;
import videochat.util.FilmComperator;

public class FilmListActivity extends Activity implements AdapterView.OnItemClickListener, FilmView {
    public ProgressDialog progressDialog = null;
    public FilmListAdapter listAdapter = null;
    public AbsListView     listView = null;
    public FilmController  filmUpdater = null;
    /**
     * Set on the first tap and cleared only in onResume, so later taps are ignored until this
     * activity comes back to the front.
     */
    public boolean         itemClickInProgress = false;
    /**
     * Ids of the current user's pinned films, replaced from preferences in onCreate.
     */
    public Set<String>     pinnedIds = new HashSet<>();
    public SwipeRefreshLayout refreshLayout = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.filmUpdater = new FilmController(this);
        Checks.check(null, VideoChatApplication.preferences != null);
		this.pinnedIds = VideoChatApplication.preferences.getStringSet(VideoChatApplication.username + "_pinnedList", new HashSet<>());

        ActionBar ab = getActionBar();
        if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			if (VideoChatApplication.username == null) {
				ab.setSubtitle(R.string.statusLoggedOut);
			} else {
				ab.setSubtitle(getResources().getString(R.string.statusLoggedIn) + " " + VideoChatApplication.username);
			}
		}

        // A listStyle of 0 selects the list layout and rows; any other value selects the grid
        // layout and tiles. Both layouts must hold views with the ids cameraListView and
        // swiperefresh.
        setContentView(VideoChatApplication.listStyle == 0 ? R.layout.film_list : R.layout.camera_grid);
        int listItemResourceId = VideoChatApplication.listStyle == 0 ? R.layout.film_row : R.layout.camera_tile;
        listAdapter = new FilmListAdapter(this, listItemResourceId);
        listView = (AbsListView) findViewById(R.id.cameraListView);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        // The adapter is set through the concrete type because the layout holds either a ListView
        // or a GridView.
        if (listView instanceof ListView) {
            ((ListView) listView).setAdapter(listAdapter);
        } else if (listView instanceof GridView) {
            ((GridView) listView).setAdapter(listAdapter);
        }
        // The dialog is only prepared here; onResume dismisses it if it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.activate_camera));
        progressDialog.setCancelable(false);

        Checks.check(null, filmUpdater != null);
        this.filmUpdater.loadFilms();
        
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        Checks.check(null, refreshLayout != null);
        // A swipe reloads the films and swaps in a new empty adapter. showFilms fills whichever
        // adapter the field holds when results arrive, then stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                filmUpdater.loadFilms();
                
                int listItemResourceId = VideoChatApplication.listStyle == 0 ? R.layout.film_row : R.layout.camera_tile;
                listAdapter = new FilmListAdapter(FilmListActivity.this, listItemResourceId);
                if (listView instanceof ListView) {
                    ((ListView) listView).setAdapter(listAdapter);
                } else if (listView instanceof GridView) {
                    ((GridView) listView).setAdapter(listAdapter);
                }
            }
        });
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filmlistmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        // Clearing the flag re-enables item taps after returning from the video screen.
        itemClickInProgress = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Resets the requested orientation to the user's setting after the dialog closes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        Checks.check(null, filmUpdater != null);
        // reload the list every minute
        this.filmUpdater.updateTimer = new Timer();
        this.filmUpdater.updateTimer.scheduleAtFixedRate(new FilmRefreshTask(this.filmUpdater), 60000L, 60000L);

        if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
	    	VideoChatApplication.applyOrientation(this);
        }
       
        super.onResume();
    }

    @Override
    public final void onPause() {
        Checks.check(null, filmUpdater != null);
        // Stops the periodic reload while the activity is not in front.
        Timer updateTimer = this.filmUpdater.updateTimer;
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        
        super.onPause();
        
        Checks.check(null, VideoChatApplication.preferences != null);
		// Persists the current layout style under the CurrentListStyle key.
		VideoChatApplication.preferences.edit().putInt("CurrentListStyle", VideoChatApplication.listStyle).apply();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        Checks.check(null, listAdapter != null);
        if (!itemClickInProgress) {
            itemClickInProgress = true;

            Checks.check(null, listAdapter != null);
            Film film = listAdapter.getItem(position);
            if (film.paths != null) {
            	Checks.check(null, filmUpdater != null);
                int res = 0;
                try {
                	// A resolution preference that is missing or not a number falls back to index
                	// 0. The index is clamped to the last path, so a setting of 2 with two paths
                	// gives index 1. With an empty paths array the index becomes -1 and nothing
                	// starts.
                	res = Integer.parseInt(VideoChatApplication.preferences.getString("pref_movie_activation_resolution", "0"));
                } catch (NumberFormatException e) {
                	//NOP
                }
                if (res >= film.paths.length) {
                	res = film.paths.length - 1;
                }
                if (res >= 0) {
			    	// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK;
			    	// the title, description and chosen path travel as extras.
			    	Intent i_activity = new Intent(VideoChatApplication.appContext, VideoChatActivity.class);
			    	i_activity.putExtra("VideoTitle", film.title);
			    	i_activity.putExtra("VideoDescription", film.description);
			    	i_activity.putExtra("VideoPath", film.paths[res]);

			    	i_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	Checks.check(null, VideoChatApplication.appContext != null);
			    	VideoChatApplication.appContext.startActivity(i_activity);
				}
            }
        }
    }

    @Override
    public final void showFilms(final ArrayList<Film> films) {
        // An empty result shows a notice and closes the list.
        if (films.isEmpty()) {
            Toast.makeText(this, R.string.noCamsAvailable, Toast.LENGTH_SHORT).show();
            finish();
            
        } else {
            // The adapter and refresh layout are changed on the UI thread. A film whose id is in
            // pinnedIds gets pinned set to true before sorting; this step never unpins a film.
            runOnUiThread(new Runnable() {
                public void run() {
                	for (int i = 0; i < films.size(); i++) {
                    	Checks.check(null, pinnedIds != null);
                		if (pinnedIds.contains((films.get(i)).id)) {
                			((films.get(i))).pinned = true;
                    	}
                    }
                    listAdapter.clear();
                    try {
	                    // A RuntimeException from the comparator is swallowed, which leaves the
	                    // films in the order they were received.
	                    Collections.sort(films, new FilmComperator());
                    } catch (RuntimeException e) {
                    	//NOP
                    }
                    int n = films.size();
                    for (int i = 0; i < n; i++) {
	                    listAdapter.add(films.get(i));
                    }
                    listAdapter.notifyDataSetChanged();
                    
                    Checks.check(null, refreshLayout != null);
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the film list gets this menu, and its add entry is removed before it is shown.
        if (v.getId() == R.id.cameraListView) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.videocontextmenu, menu);
	        
	        menu.removeItem(R.id.add);
        }
    }

    /**
     * Flips the film's flag and its id's membership in pinnedIds, writes the whole set back under
     * the user's key, and reloads the films so the list is rebuilt.
     */
    public void togglePin(Film film) {
        film.pinned = !film.pinned;
        
        Checks.check(null, pinnedIds != null);
        if (!pinnedIds.contains(film.id)) {
        	pinnedIds.add(film.id);
	    } else {
	    	pinnedIds.remove(film.id);
	    }
        
        Checks.check(null, VideoChatApplication.preferences != null);
        // The key is removed before the set is written again; both edits are applied
        // asynchronously.
        VideoChatApplication.preferences.edit().remove(VideoChatApplication.username + "_pinnedList").apply();
	    Checks.check(null, VideoChatApplication.preferences != null);
	    VideoChatApplication.preferences.edit().putStringSet(VideoChatApplication.username + "_pinnedList", pinnedIds).apply();
	    
	    Checks.check(null, filmUpdater != null);
	    filmUpdater.loadFilms();
    }
   
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // get info about the item we pressed for
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Checks.check(null, listView != null);
        // The pressed row's position comes from the context menu info.
        Film film = (Film) listView.getItemAtPosition(menuInfo.position);
        
        switch (item.getItemId()) {
	
		case R.id.pin: {
			togglePin(film);
			return true;
		}
	        
		}
		return super.onContextItemSelected(item);
	}
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	    
    	case android.R.id.home: {
    		onBackPressed();
    		return true;
    	}
    	
    	// Works like a swipe: it reloads and swaps in a new empty adapter. The break then also
    	// hands the item to the default handling.
    	case R.id.updateItem: {
            Checks.check(null, filmUpdater != null);
            filmUpdater.loadFilms();

            int listItemResourceId = VideoChatApplication.listStyle == 0 ? R.layout.film_row : R.layout.camera_tile;
            listAdapter = new FilmListAdapter(this, listItemResourceId);
            if (listView instanceof ListView) {
                ((ListView) listView).setAdapter(listAdapter);
            } else if (listView instanceof GridView) {
                ((GridView) listView).setAdapter(listAdapter);
            }
        } break;
        
        // The static listStyle is flipped before the new instance starts, so its onCreate picks
        // the other layout; the ListType extra carries the same value.
        case R.id.listTypeItem: {
        	finish();
        	Intent i = new Intent(this, FilmListActivity.class);
        	if (VideoChatApplication.listStyle != 0) {
        		i.putExtra("ListType", 0);
        		VideoChatApplication.listStyle = 0;
        	} else {
        		i.putExtra("ListType", 1);
        		VideoChatApplication.listStyle = 1;
        	}
        	startActivity(i);
        } break;
	
		}
		return super.onOptionsItemSelected(item);
	}
}
