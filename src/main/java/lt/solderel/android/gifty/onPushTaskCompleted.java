/*
 * Two callbacks that report the response after a checkbox is unchecked or checked.
 */
package lt.solderel.android.gifty;

public interface onPushTaskCompleted {

    void onCheckboxUncheckedResponse();

    void onCheckboxCheckedResponse();

}
