package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.chatui.AuthDialogFragment;
import app.tour.ArrowTourDialog;
import de.avinotec.app.videochat.R;
import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;
import videochat.mvp.CommandQueue;

public class RootActivityTest extends AppTest {

    Application app;
    RootActivity activity;

    RootActivity startLoggedOut() {
        app = Host.start(1);
        RootActivity.autoLoginPending = false;
        activity = Host.launch(RootActivity.class, null).get();
        // a dimmed button leads to the login dialog
        activity.cameraListButton.performClick();
        Host.idle();
        return activity;
    }

    void login(final String username, final String password) {
        final AuthDialogFragment dialog = Host.loginDialog(activity);
        dialog.usernameEdit.setText(username);
        dialog.passwordEdit.setText(password);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptedLoginMakesTheButtonsLiveAndStartsTheChat() {
        startLoggedOut();
        assertEquals(0.5f, activity.filmListButton.getAlpha(), 0f);
        login("alice", "alice-pw");
        Host.waitFor("login", () -> VideoChatApplication.loginState == 1);

        assertEquals(1.0f, activity.filmListButton.getAlpha(), 0f);
        assertEquals(app.getString(R.string.statusLoggedIn) + " alice", activity.getActionBar().getSubtitle());
        assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app).getString("Username", null));
        final ChatBackgroundService chat = Host.service(ChatBackgroundService.class);
        assertEquals("alice", chat.username);
        assertNotNull(activity.chatService);
        Host.waitFor("chat login", Host::chatOnline);
    }

    @Test
    public void emptyFieldsLogInAsGuest() {
        startLoggedOut();
        login("", "");
        Host.waitFor("login", () -> VideoChatApplication.loginState == 1);
        assertEquals("gast", VideoChatApplication.username);
    }

    @Test
    public void refusedLoginShowsTheDialogAgainEmpty() {
        startLoggedOut();
        login("alice", "wrong");
        Host.waitFor("refusal", () -> VideoChatApplication.loginState == 2);

        assertEquals(app.getString(R.string.loginAccessDenied), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.loginDialog(activity).getDialog().isShowing());
        assertEquals("", VideoChatApplication.password);
        assertEquals(0.5f, activity.cameraListButton.getAlpha(), 0f);
    }

    @Test
    public void networkErrorKeepsTheEnteredValues() {
        startLoggedOut();
        VideoChatApplication.preferences.edit().putString("pref_streaming_server", "localhost:1").commit();
        login("alice", "alice-pw");
        Host.waitFor("network error",
                () -> app.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast()));

        final AuthDialogFragment dialog = Host.loginDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("alice-pw", dialog.passwordEdit.getText().toString());
    }

    @Test
    public void storedCredentialsLogInAtStart() {
        app = Host.start(1);
        Host.storeCredentials("bob", "bob-pw");
        activity = Host.launch(RootActivity.class, null).get();
        Host.waitFor("auto-login", () -> VideoChatApplication.loginState == 1);

        assertEquals(app.getString(R.string.loginComplete), ShadowToast.getTextOfLatestToast());
        assertEquals(1.0f, activity.watchCameraButton.getAlpha(), 0f);
        assertEquals("bob", Host.service(ChatBackgroundService.class).username);
    }

    @Test
    public void turningThePhoneKeepsTheScreenAndTheChat() {
        app = Host.start(1);
        Host.storeCredentials("bob", "bob-pw");
        final ActivityController<RootActivity> controller = Host.launch(RootActivity.class, null);
        activity = controller.get();
        Host.waitFor("chat login", () -> activity.chatService != null && Host.chatOnline());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Host.idle();
        assertSame(activity, controller.get());
        assertFalse(activity.isDestroyed());
        assertFalse(CommandQueue.stopped);
        assertSame(activity.chatService, Host.service(ChatBackgroundService.class));
        assertTrue(Host.chatOnline());
    }

    @Test
    public void unreachableServerAtStartOffersWlan() {
        app = Host.start(1);
        Host.storeCredentials("bob", "bob-pw");
        VideoChatApplication.preferences.edit().putString("pref_streaming_server", "localhost:1").commit();
        activity = Host.launch(RootActivity.class, null).get();
        Host.waitFor("network error", () -> VideoChatApplication.loginState == 3);

        final AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialogActivateWlanTitle), shadowOf(dialog).getTitle());
        // not logged in: the buttons lead to the login
        assertEquals(0.5f, activity.cameraListButton.getAlpha(), 0f);
        // no: the login dialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(activity.pendingDialog.getDialog().isShowing());
    }

    @Test
    public void aCommandBroadcastWithoutExtrasIsIgnored() {
        startLoggedOut();
        app.sendBroadcast(new Intent("SendCommand"));
        Host.idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutFromTheMenuShowsTheLogin() {
        startLoggedOut();
        login("alice", "alice-pw");
        Host.waitFor("login", () -> VideoChatApplication.loginState == 1);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.changeUser));
        Host.idle();
        assertEquals(2, VideoChatApplication.loginState);
        assertEquals(app.getString(R.string.successfully_logout), ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("Username", null));
        assertEquals(app.getString(R.string.statusLoggedOut), activity.getActionBar().getSubtitle());
        assertTrue(activity.pendingDialog.getDialog().isShowing());
    }

    @Test
    public void theTourShowsOnceAfterTheFirstLogin() {
        startLoggedOut();
        login("alice", "alice-pw");
        Host.waitFor("login", () -> VideoChatApplication.loginState == 1);
        final ArrowTourDialog tour = (ArrowTourDialog) activity.getFragmentManager()
                .findFragmentByTag(ArrowTourDialog.class.getName());
        assertNotNull(tour);
        assertEquals(5, tour.steps.size());
        tour.dismiss();
        Host.idle();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.changeUser));
        Host.idle();
        login("alice", "alice-pw");
        Host.waitFor("second login", () -> VideoChatApplication.loginState == 1);
        assertNull(activity.getFragmentManager().findFragmentByTag(ArrowTourDialog.class.getName()));
    }

    @Test
    public void backTwiceCloses() {
        final ActivityController<RootActivity> controller;
        app = Host.start(1);
        RootActivity.autoLoginPending = false;
        controller = Host.launch(RootActivity.class, null);
        activity = controller.get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.reallyClose), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSplashShowsForThreeSeconds() throws InterruptedException {
        app = Host.start(1);
        RootActivity.autoLoginPending = false;
        activity = Host.launch(RootActivity.class, null).get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SplashScreenDialogFrag"));
        Thread.sleep(3500);
        Host.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("SplashScreenDialogFrag"));
    }

    @Test
    public void theLoginDialogShowsThePasswordForgetsItAndClosesOnBackTwice() {
        startLoggedOut();
        final AuthDialogFragment dialog = Host.loginDialog(activity);
        ((CheckBox) dialog.getDialog().findViewById(R.id.checkBoxShowPassword)).setChecked(true);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, dialog.passwordEdit.getInputType());
        dialog.rememberCheckBox.setChecked(false);
        login("bob", "bob-pw");
        Host.waitFor("login", () -> VideoChatApplication.loginState == 1);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("Username", null));
        // the next start keeps the choice
        VideoChatApplication.rememberPassword = true;
        app.onCreate();
        assertFalse(VideoChatApplication.rememberPassword);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.changeUser));
        Host.idle();
        final AlertDialog again = (AlertDialog) Host.loginDialog(activity).getDialog();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
