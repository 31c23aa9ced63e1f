/*
 * Starts a login from the auth dialog. It stores the typed credentials and the remember choice in
 * VideoChatApplication, hides the dialog and creates a new ServerClient. It then shows a
 * cancelable progress dialog and waits on the login in a new thread through LoginWaitTask.
 */
package app.chatui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import de.avinotec.app.videochat.R;

import app.network.ServerClient;
import app.util.Checks;
import videochat.VideoChatApplication;

public class LoginClickListener implements View.OnClickListener {

    public final AuthDialogFragment owner;
    public final AlertDialog dialog;

    public LoginClickListener(final AuthDialogFragment owner, final AlertDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {

        // Read login credentials from GUI

        VideoChatApplication.username = owner.usernameEdit.getText().toString();
        VideoChatApplication.password = owner.passwordEdit.getText().toString();

        // Fixed fallback credentials are used only when both fields are empty; a filled username
        // with an empty password is sent as typed.
        if (VideoChatApplication.username.equals("") && VideoChatApplication.password.equals("")) {
            VideoChatApplication.username = "gast";
            VideoChatApplication.password = "gast";
        }

        VideoChatApplication.rememberPassword = owner.rememberCheckBox.isChecked();

        // Hidden, not dismissed, so the result handlers can show the same dialog again.
        dialog.hide();

        owner.chatClient = new ServerClient(owner.activity);

        Checks.checkArgument("AuthDialogFragment", owner.activity != null);

        owner.progressDialog =
                ProgressDialog.show(owner.activity, owner.getResources().getString(R.string.login), "", true);
        owner.progressDialog.setCancelable(true);

        new Thread(new LoginWaitTask(this)).start();

    }
}
