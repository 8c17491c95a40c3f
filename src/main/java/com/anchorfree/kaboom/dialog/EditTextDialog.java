package com.anchorfree.kaboom.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.listeners.KaboomPostProvider;

/**
 * Edits the post's caption; OK hands the text to the activity, which must implement
 * KaboomPostProvider.
 */
public class EditTextDialog extends DialogFragment {

    private static final String TEXT = "text";

    public static EditTextDialog newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(TEXT, text);
        EditTextDialog dialog = new EditTextDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setId(R.id.text_edit);
        editText.setText(getArguments().getString(TEXT));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_dialog_caption)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((KaboomPostProvider) getActivity()).onKaboomTitleChanged(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.title_action_cancel, null)
                .create();
    }
}
