/*
 * The message travels in the fragment's arguments bundle rather than a field, so it survives the
 * fragment being recreated, for example after rotation. onCreateDialog reads it back from there.
 * The OK button only dismisses the dialog.
 */
package lt.solderel.android.gifty.gcm;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the message of a push notification with an OK button.
 */
public class NotificationDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static NotificationDialog newInstance(String message) {
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance. A missing
        // message key gives a dialog with no message.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
