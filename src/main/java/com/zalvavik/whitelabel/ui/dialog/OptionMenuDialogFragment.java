/*
 * Option-list dialog. OptionMenuBuilder collects a title and pairs of item id and label.
 * newInstance copies them into the fragment arguments together with a caller-chosen position. When
 * the user taps a label, its index selects the matching id, and the target fragment's
 * OptionMenuListener receives that id and the stored position. Keeping everything in arguments
 * lets the choice survive recreation; the target fragment must be set by the caller or the tap is
 * ignored.
 */
package com.zalvavik.whitelabel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A list of options; the chosen one goes to the target fragment's OptionMenuListener with the
 * position that the dialog was made for.
 */
public class OptionMenuDialogFragment extends DialogFragment {
    private static final String TITLE = "options.title";
    private static final String IDS = "options.ids";
    private static final String LABELS = "options.labels";
    private static final String POSITION = "options.position";

    public interface OptionMenuListener {
        void onOptionMenuItemSelected(int itemId, int position);
    }

    /**
     * The position is opaque to the dialog: it is only handed back, for example the list row the
     * menu was opened for.
     */
    public static OptionMenuDialogFragment newInstance(OptionMenuBuilder builder, int position) {
        OptionMenuDialogFragment fragment = new OptionMenuDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, builder.title);
        args.putIntegerArrayList(IDS, builder.ids);
        args.putStringArrayList(LABELS, builder.labels);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        // ids and labels have the same length and order because addOption always appends both
        // together. That is what makes ids.get(which) pick the id of the tapped label.
        final ArrayList<Integer> ids = args.getIntegerArrayList(IDS);
        ArrayList<String> labels = args.getStringArrayList(LABELS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // If no target fragment is set, or it is not an OptionMenuListener, the
                    // selection is dropped silently.
                    if (getTargetFragment() instanceof OptionMenuListener) {
                        ((OptionMenuListener) getTargetFragment()).onOptionMenuItemSelected(ids.get(which), args.getInt(POSITION));
                    }
                })
                .create();
    }

    /**
     * Mutable builder; each addOption appends, so adding the same id twice gives two entries.
     */
    public static class OptionMenuBuilder {
        private String title;
        private final ArrayList<Integer> ids = new ArrayList<>();
        private final ArrayList<String> labels = new ArrayList<>();

        public static OptionMenuBuilder newInstance() {
            return new OptionMenuBuilder();
        }

        public OptionMenuBuilder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Example: addOption(5, "Edit") then addOption(9, "Delete"); tapping "Delete" (index 1)
         * reports id 9.
         */
        public OptionMenuBuilder addOption(int itemId, String label) {
            ids.add(itemId);
            labels.add(label);
            return this;
        }
    }
}
