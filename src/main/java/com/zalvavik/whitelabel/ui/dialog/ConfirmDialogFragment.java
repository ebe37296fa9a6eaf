/*
 * Yes/no confirmation dialog built from a message in the fragment arguments. Keeping the message
 * in arguments lets it survive the fragment being recreated. Only the yes button reports back: it
 * calls the host activity if that activity implements ConfirmDialogListener, and otherwise the tap
 * is dropped. The no button just dismisses.
 */
package com.zalvavik.whitelabel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to confirm; a confirmation goes to the host activity's ConfirmDialogListener.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private static final String MESSAGE = "confirm.message";

    public interface ConfirmDialogListener {
        void dialogConfirm(int which);
    }

    /**
     * Create instances through this factory; a fragment made with the bare constructor has no
     * arguments, and requireArguments would throw in onCreateDialog.
     */
    public static ConfirmDialogFragment newInstance(String message) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(requireArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // The activity is looked up when the tap happens, not when the dialog is
                    // built, so a recreated host activity still receives the callback.
                    if (getActivity() instanceof ConfirmDialogListener) {
                        ((ConfirmDialogListener) getActivity()).dialogConfirm(which);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }
}
