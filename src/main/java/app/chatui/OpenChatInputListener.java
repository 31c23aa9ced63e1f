/*
 * Opens a new ChatInputDialogFragment on each tap of the chat field, giving it ChatFragment's
 * list, adapter and service.
 */
package app.chatui;

import android.app.FragmentTransaction;
import android.view.View;

public class OpenChatInputListener implements View.OnClickListener {

    public final ChatFragment chatFragment;

    public OpenChatInputListener(final ChatFragment chatFragment) {
        super();
        this.chatFragment = chatFragment;
    }

    @Override
    public void onClick(final View v) {
        final FragmentTransaction ft = chatFragment.getFragmentManager().beginTransaction();
        final ChatInputDialogFragment newFragment = new ChatInputDialogFragment();
        // The list and adapter are the same objects, so entries added by the dialog appear in the
        // history; chatService is the reference held at the time of the tap.
        newFragment.messages = chatFragment.messages;
        newFragment.adapter = chatFragment.adapter;
        newFragment.chatService = chatFragment.chatService;
        newFragment.show(ft, ChatInputDialogFragment.class.getName());
    }
}
