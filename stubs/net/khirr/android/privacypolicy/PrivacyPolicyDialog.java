package net.khirr.android.privacypolicy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the privacy policy dialog library (not served by a package registry here), written
 * from this app's callers: the dialog shows at every start until it is accepted; accepting is
 * remembered, cancelling is reported to the listener.
 */
public class PrivacyPolicyDialog {

    private static final String PREFS = "privacy_policy";
    private static final String KEY_ACCEPTED = "accepted";

    public interface OnClickListener {
        void onAccept(boolean isFirstTime);

        void onCancel();
    }

    private final Context context;
    private final String privacyPolicyUrl;
    private final List<String> policeLines = new ArrayList<>();
    private String title = "";
    private String termsOfServiceSubtitle = "";
    private String acceptText = "OK";
    private String cancelText = "Cancel";
    private int acceptButtonColor;
    private OnClickListener onClickListener;

    /**
     * termsOfServiceUrl is ignored here, and the privacy policy URL only ends the message as plain
     * text, unlike the library's dialog, which links to both pages.
     */
    public PrivacyPolicyDialog(Context context, String termsOfServiceUrl, String privacyPolicyUrl) {
        this.context = context;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTermsOfServiceSubtitle(String subtitle) {
        this.termsOfServiceSubtitle = subtitle;
    }

    public void setAcceptText(String acceptText) {
        this.acceptText = acceptText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void addPoliceLine(String line) {
        policeLines.add(line);
    }

    public void setAcceptButtonColor(int color) {
        this.acceptButtonColor = color;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void show() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ACCEPTED, false)) {
            if (onClickListener != null) {
                onClickListener.onAccept(false);
            }
            return;
        }
        StringBuilder message = new StringBuilder(termsOfServiceSubtitle);
        for (String line : policeLines) {
            message.append("\n\n\u2022 ").append(line);
        }
        message.append("\n\n").append(privacyPolicyUrl);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(acceptText, (d, which) -> {
                    prefs.edit().putBoolean(KEY_ACCEPTED, true).apply();
                    if (onClickListener != null) {
                        onClickListener.onAccept(true);
                    }
                })
                .setNegativeButton(cancelText, (d, which) -> {
                    if (onClickListener != null) {
                        onClickListener.onCancel();
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(acceptButtonColor);
    }
}
