package videochat.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.junit.Test;

import de.avinotec.app.videochat.R;
import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;
import videochat.util.Define;

public class SettingsAndInfoTest extends AppTest {

    /**
     * What a tap on the preference does before it stores the value.
     */
    static boolean choose(final Preference preference, final Object value) {
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void theCameraChoiceListsTheCamerasAndSetsTheOneInUse() {
        Host.start(2);
        final ConfigurationActivity settings = Host.launch(ConfigurationActivity.class, null).get();

        assertArrayEquals(new CharSequence[] {"1. Kamera (Front)", "2. Kamera (Back)"}, settings.cameraPreference.getEntries());
        assertArrayEquals(new CharSequence[] {"1", "0"}, settings.cameraPreference.getEntryValues());
        // the front camera is the default
        assertEquals("1", settings.cameraPreference.getValue());
        assertTrue(choose(settings.cameraPreference, "0"));
        assertEquals(0, VideoChatApplication.cameraId);
        assertNull(settings.findPreference("pref_cat_debug"));
    }

    @Test
    public void thePermissionsShowWhetherTheyAreGranted() {
        final Application app = Host.start(1);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        final ConfigurationActivity settings = Host.launch(ConfigurationActivity.class, null).get();
        assertFalse(settings.cameraPermissionPreference.isChecked());

        // checking asks for the permission; the box follows the answer
        choose(settings.cameraPermissionPreference, true);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        settings.onRequestPermissionsResult(1000, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(settings.cameraPermissionPreference.isChecked());

        choose(settings.microphonePermissionPreference, true);
        settings.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(settings.microphonePermissionPreference.isChecked());
    }

    @Test
    public void withoutUsableCameraTheChoiceAndPermissionsAreHidden() {
        Host.start(1);
        VideoChatApplication.streamingState = Define.MVP_STATUSC_NO_CAMERA;
        final ConfigurationActivity settings = Host.launch(ConfigurationActivity.class, null).get();
        assertNull(settings.findPreference("pref_camera"));
        assertNull(settings.findPreference("pref_permissions"));
    }

    @Test
    public void theImprintShowsTheVersion() {
        Host.start(1);
        final ImprintActivity imprint = Host.launch(ImprintActivity.class, null).get();
        final TextView version = imprint.findViewById(R.id.versionTextView);
        assertEquals("Vers.: " + Define.defaultUserAgent + " videochat (65)", version.getText().toString());
        assertTrue(((TextView) imprint.findViewById(R.id.imprintTextView)).getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void moreInfoOpensFromTheMainScreen() {
        final Application app = Host.start(1);
        RootActivity.autoLoginPending = false;
        final RootActivity root = Host.launch(RootActivity.class, null).get();
        root.moreInfoButton.performClick();
        final MoreInfoActivity info = Host.launch(MoreInfoActivity.class, shadowOf(app).getNextStartedActivity()).get();
        final TextView text = info.findViewById(R.id.moreInfoTextView);
        assertTrue(text.getText().toString().contains("videochat.example"));
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }
}
