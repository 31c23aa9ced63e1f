/*
 * A full-screen, frameless dialog for typing chat messages. OpenChatInputListener sets messages,
 * adapter and chatService before showing it. The send button and the keyboard's send action both
 * run SendMessageListener, which sends to the room or privately and may add entries to the shared
 * history list. A tap on the surrounding layout dismisses the dialog.
 */
package app.chatui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.avinotec.app.videochat.R;

import java.util.ArrayList;

import videochat.communication.ChatBackgroundService;
import videochat.view.ChatInputLayout;

public class ChatInputDialogFragment extends DialogFragment {

    /**
     * OpenChatInputListener replaces this initial empty list with ChatFragment's own list.
     */
    public ArrayList<Intent> messages = new ArrayList<>();
    public BaseAdapter adapter = null;
    public ChatBackgroundService chatService = null;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        // Retained across configuration changes, so the fields set by OpenChatInputListener
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_chat_edittext_input, container, false);

        // Transparent window background, so only the layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ChatInputLayout.setDialogFragment(this);

        final CheckBox privateCheckBox = (CheckBox) view.findViewById(R.id.cb_privat);
        final EditText inputEdit = (EditText) view.findViewById(R.id.etxt_chat);
        // Focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the dialog
        // appears.
        inputEdit.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final ConstraintLayout keyboardCloseBtn = (ConstraintLayout) view.findViewById(R.id.chatInputLayout);
        keyboardCloseBtn.setOnClickListener(new DismissDialogListener(this));

        // Send button -> chat message
        final Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new SendMessageListener(this, inputEdit, privateCheckBox));
        inputEdit.setOnEditorActionListener(new EnterKeyListener(sendButton));

        return view;
    }

    @Override
    public final void onDestroyView() {
        final Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance()) {
            // On a configuration change the retained fragment's dialog is destroyed along with the
            // view; clearing its dismiss message keeps that from dismissing the fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
