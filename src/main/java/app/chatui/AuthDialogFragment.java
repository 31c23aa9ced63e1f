/*
 * Shows the login form for the chat service and reacts to the login result. A tap on the positive
 * button goes to LoginClickListener, which copies the fields into VideoChatApplication's static
 * state, hides this dialog, builds a ServerClient and waits on the login in a background thread.
 * The client reports back through the ResponseListener methods here. Success sets loginState 1,
 * saves the credentials and starts the chat service on the RootActivity, while a rejection or a
 * network error shows a toast and brings the hidden dialog back. Leaving by the back key takes two
 * presses before the posted reset clears exitPending, using handler and exitResetTask.
 */
package app.chatui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.avinotec.app.videochat.R;

import app.model.ServerResponse;
import app.network.ResponseListener;
import app.network.ServerClient;
import app.util.Checks;
import videochat.VideoChatApplication;
import videochat.activities.RootActivity;
import videochat.util.Define;

/**
 * A custom dialog fragment which is invoked to authenticate the user to the video chat service
 */
public final class AuthDialogFragment extends DialogFragment implements ResponseListener {

    /**
     * Set in onCreateDialog and read by LoginClickListener and PasswordVisibilityListener, so
     * these views are valid only after the dialog has been built.
     */
    public EditText usernameEdit = null;
    public EditText passwordEdit = null;
    public CheckBox rememberCheckBox = null;
    /**
     * Created by LoginClickListener for each login attempt and dismissed by LoginWaitTask once the
     * login future completes.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Held from onAttach until onDetach; the result handlers check it before changing orientation
     * or starting the service.
     */
    public Activity activity = null;
    /**
     * LoginClickListener creates a new client on each login click, and onAttach points its active
     * task's listener at this fragment.
     */
    public ServerClient chatClient = null;
    public LoginCallback callback = null;

    /**
     * Set by a back press and cleared later by exitResetTask; a second back press while it is true
     * finishes the activity.
     */
    public boolean exitPending = false;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; BackPressExitListener posts exitResetTask on it.
     */
    public final Handler handler = new Handler();
    public final Runnable exitResetTask = new ResetExitFlagTask(this);

    @SuppressLint("ValidFragment")
    public AuthDialogFragment(final LoginCallback callback) {
        super();

        // The argument check is given the condition that the callback is non-null.
        Checks.checkArgument(null, callback != null);
        this.callback = callback;

    }

    /**
     * Rejected login. loginState 2 makes the next onCreateDialog start with empty fields, and
     * the stored password is cleared.
     */
    @Override
    public void onStatusCode(final int statusCode) {
        VideoChatApplication.loginState = 2;
        VideoChatApplication.password = "";

        if (callback != null) {
            callback.onDismissed();
        }

        Toast.makeText(getActivity(), R.string.loginAccessDenied, Toast.LENGTH_LONG).show();
        // Showing the hidden dialog again keeps the text the user typed; loginState 2 only empties
        // the fields when onCreateDialog builds a new dialog.
        getDialog().show();
        Checks.checkArgument("AuthDialogFragment", activity != null);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        // chatClient is set only after a login click on this instance, so this branch acts only
        // when the same instance is attached again while its client has an active task; results
        // then reach this fragment.
        if (chatClient != null && chatClient.activeTask != null) {
            chatClient.activeTask.listener = this;
        }
    }

    /**
     * Successful login: sets loginState to 1, saves the credentials and starts the chat
     * service. The activity must be a RootActivity or the cast throws.
     */
    @Override
    public void onResponse(final ServerResponse response) {
        VideoChatApplication.loginState = 1;

        if (callback != null) {
            callback.onDismissed();
        }

        // Here the dialog is dismissed rather than hidden, because the login form is finished
        // with.
        getDialog().dismiss();
        Checks.checkArgument("AuthDialogFragment", activity != null);
        VideoChatApplication.saveCredentials();
        ((RootActivity) activity).startChatService();
    }

    @Override
    public void onError(final String message) {
        Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_LONG).show();
        getDialog().show();
        Checks.checkArgument("AuthDialogFragment", activity != null);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so a configuration change builds a new instance whose chatClient is null.
        setRetainInstance(false);
    }

    /**
     * Builds the login form. After a rejected login (loginState 2) both fields start empty;
     * otherwise they start with the Define defaults.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The base dialog is discarded; the AlertDialog built below is returned instead.
        super.onCreateDialog(savedInstanceState);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.authentication_dialog, null);

        usernameEdit = (EditText) view.findViewById(R.id.username_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        final CheckBox showPasswordCheckBox = (CheckBox) view.findViewById(R.id.checkBoxShowPassword);
        final TextView registerView = (TextView) view.findViewById(R.id.register_view);
        // Lets links in the register text respond to taps.
        registerView.setMovementMethod(LinkMovementMethod.getInstance());
        rememberCheckBox = (CheckBox) view.findViewById(R.id.checkBoxRememberPassword);

        if (VideoChatApplication.loginState == 2) {
            usernameEdit.setText("");
            passwordEdit.setText("");
        } else {
            usernameEdit.setText(Define.INITIALUSERNAME);
            passwordEdit.setText(Define.INITIALPASSWORD);
        }

        // The remember box starts from the stored rememberPassword; LoginClickListener writes it
        // back on each login click.
        rememberCheckBox.setChecked(VideoChatApplication.rememberPassword);
        showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(view);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.dialogEnterLoginTitle);
        dialog.setNegativeButton(getResources().getString(android.R.string.cancel), new CancelClickListener(this));

        // onStart replaces this button's click handling, so this listener never receives a click.
        dialog.setPositiveButton(getResources().getString(R.string.login), new ConfirmClickListener(null));
        // Back presses and outside touches no longer cancel the dialog; the key listener below
        // takes the back key instead.
        setCancelable(false);

        final AlertDialog result = dialog.create();
        result.setOnKeyListener(new BackPressExitListener(this));

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the result handlers see no activity after detach.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only once the dialog is shown, which super.onStart does, so the
        // listener is swapped here.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            final Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Setting the button's View listener replaces AlertDialog's own handler, so a tap no
            // longer dismisses the dialog; LoginClickListener hides it and the failure handlers
            // can show it again.
            btnPositive.setOnClickListener(new LoginClickListener(this, dialog));
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window to the space above the keyboard while the keyboard is
        // open.
        getDialog().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Told when a login attempt ends in success or rejection; a network error does not call it.
     */
    public interface LoginCallback {

        public void onDismissed();
    }
}
