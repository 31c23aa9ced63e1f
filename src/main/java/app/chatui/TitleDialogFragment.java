/*
 * An alert dialog with only a title and an OK button. The title resource id is kept in the
 * arguments bundle under "title", so onCreateDialog can still read it when the fragment is
 * recreated.
 */
package app.chatui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import app.util.Checks;

/**
 * A dialog showing only a title and an OK button
 */
public final class TitleDialogFragment extends DialogFragment {

    public static TitleDialogFragment newInstance(final int titleResId) {

        // The check is given titleResId > 0, since 0 is not a valid resource id.
        Checks.checkArgument(null, titleResId > 0);

        final TitleDialogFragment dialog = new TitleDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("title", titleResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final int titleResId = getArguments().getInt("title");

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(titleResId)
                .setPositiveButton(android.R.string.ok, new DismissClickListener(null)).create();

        return dialog;
    }

}
