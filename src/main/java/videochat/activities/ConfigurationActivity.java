/*
 * Builds the settings screen from the preferences XML, then trims it: the debug category is always
 * removed, the camera choice is removed when the streaming state is at or below the no-camera
 * marker, and the permissions category stays only on API 23 and up when the camera choice is
 * shown. The camera list is filled from the device's cameras, and picking one writes the numeric
 * id into VideoChatApplication.cameraId. A click never changes a permission checkbox directly. Its
 * listener starts a request or opens system settings, and onRequestPermissionsResult and
 * onActivityResult later set the boxes from the actual grant state.
 */
package videochat.activities;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import videochat.VideoChatApplication;
import videochat.util.Define;

public class ConfigurationActivity extends PreferenceActivity {
	/**
	 * Preference handles looked up in onCreate and reused by the result callbacks, so they must be
	 * set before any permission or settings result arrives.
	 */
	public ListPreference cameraPreference = null;
	public CheckBoxPreference cameraPermissionPreference = null;
	public CheckBoxPreference microphonePermissionPreference = null;
	public CheckBoxPreference storagePermissionPreference = null;
	public CheckBoxPreference overlayPermissionPreference = null;
	
	/**
	 * Order matters here: the XML is inflated before any findPreference lookup, and every handle
	 * is fetched before categories are removed, so the handles stay non-null even when their
	 * category is taken off the screen.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The forced orientation is applied only when the user enabled landscape streaming.
		if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
	    	VideoChatApplication.applyOrientation(this);
        }
		
		final ActionBar ab = getActionBar();
		if (ab != null) {
			// Only below Lollipop is the home icon shown next to the up arrow.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				ab.setDisplayShowHomeEnabled(true);
			}
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowCustomEnabled(true);
		}

		addPreferencesFromResource(R.xml.preferences);

		ListPreference streamingServerPreference = (ListPreference) findPreference("pref_streaming_server");
		cameraPreference = (ListPreference) findPreference("pref_camera");
		cameraPermissionPreference = (CheckBoxPreference) findPreference("permission_camera");
		microphonePermissionPreference = (CheckBoxPreference) findPreference("permission_microfon");
		storagePermissionPreference = (CheckBoxPreference) findPreference("permission_storage");
		overlayPermissionPreference = (CheckBoxPreference) findPreference("permission_overlay");

		// Debug-Kategorie nicht anzeigen
		final android.preference.PreferenceCategory debugMenu = (android.preference.PreferenceCategory) findPreference("pref_cat_debug");
        // The debug category is removed unconditionally, so its entries never appear on this
        // screen.
        getPreferenceScreen().removePreference(debugMenu);
		
		// A streaming state of -99 or below hides the camera choice and also skips the permission
		// category below. Any other value must be non-negative.
		if (VideoChatApplication.streamingState <= Define.MVP_STATUSC_NO_CAMERA) {
			android.preference.PreferenceCategory settingsMenu = (android.preference.PreferenceCategory) findPreference("pref_settings");
            settingsMenu.removePreference(cameraPreference);
		} else {
			Checks.check(null, VideoChatApplication.streamingState >= 0);
			// Cameras are listed from the highest id down, so entry labels count up while values
			// count down. With two cameras, entry 0 is "1. Kamera" with value "1" and entry 1 is
			// "2. Kamera" with value "0". The value string is the camera id that the change
			// listener later parses.
			CharSequence entries[] = new CharSequence[Camera.getNumberOfCameras()];
			CharSequence entrieValues[] = new CharSequence[Camera.getNumberOfCameras()];
			Camera.CameraInfo[] cameras = new Camera.CameraInfo[Camera.getNumberOfCameras()];
			for (int i = Camera.getNumberOfCameras() - 1, j = 0; i >= 0; i--) {
				j++;
				cameras[i] = new Camera.CameraInfo();
			    Camera.getCameraInfo(i, cameras[i]);
			    entries[j - 1] = j + ". Kamera (" + (cameras[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back") + ")";
			    entrieValues[j - 1] = "" + i;
			}
			
			// Caches each camera's facing by camera id for use elsewhere in the app; the array is
			// rebuilt on every visit to this screen.
			VideoChatApplication.cameraFacings = new int[Camera.getNumberOfCameras()];
			Checks.check(null, cameraPreference != null);
		    cameraPreference.setEntries(entries);
		    cameraPreference.setEntryValues(entrieValues);
		    // A default is picked only when no camera has been saved yet. Scanning from the
		    // highest id down, the first front camera found sets the value, which is then
		    // non-null, so with back=0 and front=1 the default becomes "1". With no front camera
		    // the value stays unset.
		    for (int i = Camera.getNumberOfCameras(); i > 0; i--) {
		    	VideoChatApplication.cameraFacings[i - 1] = cameras[i - 1].facing;
		    	if (cameras[i - 1].facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraPreference.getValue() == null) {
			    	cameraPreference.setValue("" + (i - 1));
			    }
		    }
			// Returning true lets the list store the new value; the same string is parsed into the
			// global camera id right away.
			cameraPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    VideoChatApplication.cameraId = Integer.parseInt(((String) newValue));
                	return true;
                }
            });
			
			// From API 23 these permissions are granted at runtime, so the boxes start from the
			// current grant state; a box is only ever checked here, never cleared.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					Checks.check(null, cameraPermissionPreference != null);
					cameraPermissionPreference.setChecked(true);
				}
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					Checks.check(null, microphonePermissionPreference != null);
					microphonePermissionPreference.setChecked(true);
				}
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Checks.check(null, storagePermissionPreference != null);
					storagePermissionPreference.setChecked(true);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.canDrawOverlays(this)) {
						Checks.check(null, overlayPermissionPreference != null);
						overlayPermissionPreference.setChecked(true);
					}
				}
				// Each permission listener returns false, so a click never toggles the box itself.
				// Checking asks the system for the permission. Unchecking cannot revoke it from
				// inside the app, so the app's system details page opens instead, and
				// onActivityResult re-reads every grant when the user returns.
				cameraPermissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                	boolean b = (boolean) newValue;
	                	if (b) {
	                		ActivityCompat.requestPermissions(ConfigurationActivity.this, new String[]{Manifest.permission.CAMERA}, Define.PERMISSIONS_REQUEST_CODE_CAMERA);
	                	} else {
	                	    Intent intent = new Intent();
	                	    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	                	    Uri uri = Uri.fromParts("package", getPackageName(), null);
	                	    intent.setData(uri);
	                	    startActivityForResult(intent, 1000);
	                	}
	                	return false;
	                }
	            });
				microphonePermissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                	boolean b = (boolean) newValue;
	                	if (b) {
	                		ActivityCompat.requestPermissions(ConfigurationActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, Define.PERMISSIONS_REQUEST_CODE_MICROFON);
	                	} else {
	                	    Intent intent = new Intent();
	                	    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	                	    Uri uri = Uri.fromParts("package", getPackageName(), null);
	                	    intent.setData(uri);
	                	    startActivityForResult(intent, 1000);
	                	}
	                	return false;
	                }
	            });
				storagePermissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                	boolean b = (boolean) newValue;
	                	if (b) {
	                		ActivityCompat.requestPermissions(ConfigurationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Define.PERMISSIONS_REQUEST_CODE_STORAGE);
	                	} else {
	                	    Intent intent = new Intent();
	                	    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	                	    Uri uri = Uri.fromParts("package", getPackageName(), null);
	                	    intent.setData(uri);
	                	    startActivityForResult(intent, 1000);
	                	}
	                	return false;
	                }
	            });
				// Overlay access has no runtime dialog, so the system overlay settings page is
				// opened instead; the box is updated in onActivityResult under the overlay request
				// code.
				overlayPermissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        					        Uri.parse("package:" + getPackageName()));
        					startActivityForResult(intent, Define.PERMISSIONS_REQUEST_CODE_OVERLAY);
        	            }
	                	return false;
	                }
	            });
				// Returning here keeps the permissions category; every other path falls through
				// and removes it below.
				return;
			}
		}
		android.preference.PreferenceCategory permissionsMenu = (android.preference.PreferenceCategory) findPreference("pref_permissions");
        getPreferenceScreen().removePreference(permissionsMenu);
	}

	/**
	 * Runs after the settings pages opened above. The overlay box is refreshed only for the
	 * overlay request code, while the camera, microphone and storage boxes are re-read on every
	 * result, code 1000 included, because the user may have changed any of them on the details
	 * page.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (requestCode) {
			case Define.PERMISSIONS_REQUEST_CODE_OVERLAY:
				if (Settings.canDrawOverlays(this)) {
					Checks.check(null, overlayPermissionPreference != null);
					overlayPermissionPreference.setChecked(true);
				} else {
					Checks.check(null, overlayPermissionPreference != null);
					overlayPermissionPreference.setChecked(false);
				}
			}
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			Checks.check(null, cameraPermissionPreference != null);
			cameraPermissionPreference.setChecked(true);
		} else {
			Checks.check(null, cameraPermissionPreference != null);
			cameraPermissionPreference.setChecked(false);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			Checks.check(null, microphonePermissionPreference != null);
			microphonePermissionPreference.setChecked(true);
		} else {
			Checks.check(null, microphonePermissionPreference != null);
			microphonePermissionPreference.setChecked(false);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Checks.check(null, storagePermissionPreference != null);
			storagePermissionPreference.setChecked(true);
		} else {
			Checks.check(null, storagePermissionPreference != null);
			storagePermissionPreference.setChecked(false);
		}
	}
	
	/**
	 * Ignores grantResults and re-reads the grant state through checkSelfPermission. A box is only
	 * checked on a grant; after a denial it stays unchecked because the listener returned false.
	 * Request codes other than these three are ignored.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
	    
		case Define.PERMISSIONS_REQUEST_CODE_CAMERA: {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				Checks.check(null, cameraPermissionPreference != null);
				cameraPermissionPreference.setChecked(true);
			}
	    } break;
		
		case Define.PERMISSIONS_REQUEST_CODE_MICROFON: {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				Checks.check(null, microphonePermissionPreference != null);
				microphonePermissionPreference.setChecked(true);
			}
		} break;
		
		case Define.PERMISSIONS_REQUEST_CODE_STORAGE: {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Checks.check(null, storagePermissionPreference != null);
				storagePermissionPreference.setChecked(true);
			}
		} break;
		
		}
	}
	
	/**
	 * The action bar's up arrow acts like the back key; every other item goes to the default
	 * handling.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}
}
