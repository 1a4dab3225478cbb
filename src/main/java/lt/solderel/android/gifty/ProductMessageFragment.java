/*
 * Collects the gift recipient, the sender name and a message on a product screen hosted by
 * ProductActivity. Tapping the recipient field either reopens a chooser over the addresses already
 * loaded or, after a READ_CONTACTS permission check, launches the system contact picker.
 * onActivityResult stores the picked URI, and fetchContacts reads that contact's phone numbers
 * (and emails for non-deliverable products), normalizes and deduplicates them, then passes them to
 * showContactPickerIfNeeded. That method uses a lone address directly or asks through a
 * single-choice dialog, and reports the choice to the activity through notifyEmailSelected or
 * notifyPhoneSelected. The activity reads the results back through the getters and moves focus
 * with the focus methods.
 */
package lt.solderel.android.gifty;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.solderel.android.gifty.entities.Product;
import lt.solderel.android.gifty.helpers.StringsProvider;

import org.apache.commons.validator.routines.EmailValidator;

public class ProductMessageFragment extends Fragment {

    /**
     * Request code for the READ_CONTACTS permission prompt. It is kept apart from
     * ProductActivity.PICK_CONTACT, which the contact picker uses in onActivityResult.
     */
    static final int REQUEST_PERMISSION_READ_CONTACTS = 1001;

    /**
     * Row URI returned by the contact picker; set in onActivityResult and queried by
     * fetchContacts.
     */
    private Uri recipientUri = null;
    /**
     * Display name of the last accepted contact; stays empty until a contact with at least one
     * phone or email is picked.
     */
    private String recipientName = "";
    /**
     * The chosen phone and email; after a dialog choice at most one of the two is non-null, and
     * the getters turn null into an empty string.
     */
    private String recipientPhone = null;
    private String recipientEmail = null;
    /**
     * Normalized, deduplicated addresses of the picked contact; null before the first pick, and
     * showContactPickerIfNeeded replaces null with an empty list.
     */
    private ArrayList<String> recipientEmails;
    private ArrayList<String> recipientPhones;
    /**
     * Carries the checkIsDeliverable flag across the permission prompt so
     * onRequestPermissionsResult can open the same kind of picker.
     */
    private boolean mPendingCheckIsDeliverable = false;

    // The selected contact (email or phone)
    private String selectedContact = null;
    /**
     * Taken from ProductActivity in onCreateView; fetchContacts and startPickContactActivity read
     * its isDeliverable flag.
     */
    private Product product;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Debug-only logging that resolves the same "whom" string through the fragment, the
        // activity, the application context, the base context and StringsProvider, so their
        // languages can be compared.
        if (BuildConfig.DEBUG_MODE) {
            LocalizationActivity activity = getActivity() instanceof LocalizationActivity ? (LocalizationActivity)getActivity() : null;

            if (activity != null) {
                Log.e("ProductMessageF", "getLanguage() language=" + activity.getCurrentLanguage().getLanguage());
                Log.e("ProductMessageF", "getLanguage() whom1=" + getString(R.string.whom));
                Log.e("ProductMessageF", "getLanguage() whom2=" + activity.getString(R.string.whom));
                Log.e("ProductMessageF", "getLanguage() whom3=" + activity.getApplicationContext().getString(R.string.whom));
                Log.e("ProductMessageF", "getLanguage() whom4=" + activity.getBaseContext().getString(R.string.whom));
                Log.e("ProductMessageF", "getLanguage() whom5=" + StringsProvider.getInstance().getString(R.string.whom));
            }
        }

        // Labels come from StringsProvider rather than the layout, and only when the host activity
        // is present.
        final View v = inflater.inflate(R.layout.product_message, container, false);

        final ProductActivity pa = (ProductActivity) getActivity();
        product = pa != null ? pa.getProduct() : null;

        // Pre-fills the sender name from the app-wide value; with no activity the field starts
        // empty.
        final String defaultSenderName = pa != null ? (pa.getApp().getSenderName()) : "";

        if (pa != null) {

            ((TextView) v.findViewById(R.id.product_sender_recipient_heading)).setText(StringsProvider.getInstance().getString(R.string.whom));
            ((TextView) v.findViewById(R.id.product_hint_text)).setText(StringsProvider.getInstance().getString(R.string.whom_help));

            ((TextView)v.findViewById(R.id.product_sender_recipient_name)).setText(StringsProvider.getInstance().getString(R.string.whom_hint));

            ((TextView) v.findViewById(R.id.product_sender_name_heading)).setText(StringsProvider.getInstance().getString(R.string.who_from));
            ((EditText)v.findViewById(R.id.product_sender_name)).setHint(StringsProvider.getInstance().getString(R.string.who_from_hint));

            ((TextView) v.findViewById(R.id.product_sender_message_heading)).setText(StringsProvider.getInstance().getString(R.string.why));
            ((EditText)v.findViewById(R.id.product_sender_message)).setHint(StringsProvider.getInstance().getString(R.string.why_hint));
        }

        ((EditText)v.findViewById(R.id.product_sender_name)).setText(defaultSenderName);

        // Products that are delivered or packed get a different hint text in place of the generic
        // one.
        if (product.isDeliverable || product.isPackagable) {
            if (pa != null) {
                ((TextView)v.findViewById(R.id.product_hint_text)).setText(StringsProvider.getInstance().getString(R.string.whom_help_deliver_packagable));
            }
        }

        // showContactPickerIfNeeded returns true only when it opened the multi-address dialog; in
        // every other case, including a contact with one address, the contact picker is launched
        // as well.
        v.findViewById(R.id.product_sender_recipient).setOnClickListener(
                (final View vv) -> {
                    if (!this.showContactPickerIfNeeded()) {
                        this.startPickContactActivityIfCan(true);
                    }
                }
        );

        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the startActivityForResult call in startPickContactActivity.
        switch (requestCode) {
            // A cancelled pick skips this branch, so the previously chosen recipient stays in
            // place.
            case ProductActivity.PICK_CONTACT:
                // Make sure the request was successful
                if (resultCode == Activity.RESULT_OK) {
                    // Get the Uri of the selected contact
                    recipientUri = data.getData();

                    // Contact picked, now fetch it
                    this.fetchContacts();
                }
                break;
            default:
                // Other request codes go to the base Fragment handling.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the contact behind recipientUri and rebuilds the recipient lists, or shows the
     * bad-contact dialog when the contact has no phone and no email.
     */
    private void fetchContacts() {
        Cursor cursor = null;
        String contactId = null;
        // For deliverable products the picker may return a phone data row, whose contact is in
        // Data.CONTACT_ID; otherwise it returns a Contacts row keyed by _ID.
        String[] projection = product.isDeliverable ?
                new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME} :
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME};


        if (getActivity() != null) {
            cursor = getActivity().getContentResolver().query(recipientUri, projection, null, null, null);
        }

        // Only a query with exactly one row is used; any other count closes the cursor and leaves
        // the recipient state unchanged.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();

            contactId = this.product.isDeliverable ?
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)) :
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

            cursor.close();

            // The array is sized from getCount and filled by cursor position, so each row lands in
            // its own slot; a null cursor leaves it empty.
            String[] _phones = new String[0];
            Cursor pCursor = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] {contactId},
                    null);
            if (pCursor != null) {
                _phones = new String[pCursor.getCount()];

                while (pCursor.moveToNext()) {
                    _phones[pCursor.getPosition()] = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                pCursor.close();
            }


            String[] _emails = new String[0];
            // Deliverable products are reached by phone only, so their emails are never loaded.
            if (!product.isDeliverable) {

                // Get all the email
                Cursor emailCursor = getActivity().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.LABEL},
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);

                if (emailCursor != null) {
                    _emails = new String[emailCursor.getCount()];

                    while (emailCursor.moveToNext()) {
                        _emails[emailCursor.getPosition()] = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    emailCursor.close();

                }
            }

            // Example: a contact with no phone and no email gives 0 + 0 == 0 and opens the dialog
            // offering another pick.
            if (_phones.length + _emails.length == 0) {
                this.showBadContactDialog(name);
            }
            else {
                // The name is stored only when at least one address exists, so a rejected contact
                // does not replace the previous one.
                this.recipientName = name;

                // Both choices are cleared first so nothing chosen for the previous contact
                // carries over.
                this.recipientEmail = null;
                this.recipientEmails = new ArrayList<>(Arrays.asList(_emails.clone()));

                this.recipientPhone = null;
                this.recipientPhones = new ArrayList<>(Arrays.asList(_phones.clone()));

                final ListIterator<String> lit = this.recipientPhones.listIterator();
                while (lit.hasNext()) {
                    String _phone = lit.next();
                    String phone = null;

                    try {
                        // Spaces are removed before parsing; numbers without a leading country
                        // code are parsed with "LT" as the default region.
                        _phone = _phone.trim().replaceAll(" ", "");

                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber number = phoneUtil.parse(_phone, "LT");
                        phone = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    }
                    catch (Exception ex) {}

                    // If parsing or formatting throws, phone stays null and the raw entry is kept
                    // as it came from the contact, untrimmed.
                    if (phone != null) {
                        lit.set(phone);
                    }
                }

                final ListIterator<String> lit2 = this.recipientEmails.listIterator();
                while (lit2.hasNext()) {
                    String email = lit2.next();

                    // Remove spaces etc
                    try {
                        // A null entry throws here, the exception is swallowed, and the entry
                        // stays in the list as it was.
                        email = email.trim().replaceAll(" ", "");
                        lit2.set(email);
                    }
                    catch (Exception ex) {}
                }

                // Deduplicates by exact string after normalization; passing through a HashSet
                // means the final order is the set's iteration order, not the contact's order.
                final Set<String> noDupsEmails = new HashSet<>(this.recipientEmails);
                this.recipientEmails.clear();
                this.recipientEmails.addAll(noDupsEmails);


                final Set<String> noDupsPhones = new HashSet<>(this.recipientPhones);
                this.recipientPhones.clear();
                this.recipientPhones.addAll(noDupsPhones);

                // Set the contact name for display
                View root = getView();

                // getView is null once the view is destroyed; the lists are still updated even
                // then.
                if (root != null) {
                    TextView tv = root.findViewById(R.id.product_sender_recipient_name);
                    tv.setText(this.recipientName);
                    tv.setTextColor(getResources().getColor(R.color.textColorPrimaryInverse));
                }

                // showContactPickerIfNeeded, called next, clears both fields and sets them again
                // from the lists.
                if (this.recipientEmails.size() == 1) {
                    this.recipientEmail = this.recipientEmails.get(0);
                }
                if (this.recipientPhones.size() == 1) {
                    this.recipientPhone = this.recipientPhones.get(0);
                }

                this.showContactPickerIfNeeded();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Shows which contact had no usable address; "choose another" reopens the picker with
     * checkIsDeliverable false, so it opens on the whole contact list without the phone-number
     * filter.
     */
    private void showBadContactDialog(final String name) {
        final Activity activity = getActivity();

        if (activity != null) {
            new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(StringsProvider.getInstance().getString(R.string.whom_bad_contact_title))
                    .setMessage(String.format(StringsProvider.getInstance().getString(R.string.whom_bad_contact_message), name))
                    .setNegativeButton(StringsProvider.getInstance().getString(R.string.cancel), (DialogInterface dialogInterface, int which) -> dialogInterface.dismiss())
                    // Open the contact list again
                    .setPositiveButton(StringsProvider.getInstance().getString(R.string.whom_choose_another), (DialogInterface dialogInterface, int which) -> this.startPickContactActivityIfCan(false))
                    .create()
                    .show();
        }
    }

    /**
     * Applies the current lists to the UI: more than one address shows a chooser and returns true,
     * one address is used directly, and none changes nothing. Without a view or an activity it
     * does nothing and returns false.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean showContactPickerIfNeeded() {
        final View root = getView();
        final Activity activity = this.getActivity();

        if (root != null && activity != null) {
            final TextView emailTextView = root.findViewById(R.id.product_sender_recipient_email);
            final TextView phoneTextView = root.findViewById(R.id.product_sender_recipient_phone);

            // Cleared up front, so with zero addresses both stay null and the getters return empty
            // strings.
            this.recipientPhone = null;
            this.recipientEmail = null;

            if (this.recipientEmails == null) {
                this.recipientEmails = new ArrayList<>();
            }
            if (this.recipientPhones == null) {
                this.recipientPhones = new ArrayList<>();
            }

            // Example: one phone plus one email is 2 > 1, so the dialog is shown; a single email
            // alone goes to the branch below.
            if (this.recipientEmails.size() + this.recipientPhones.size() > 1) {

                // There are more contacts - show dialog with options
                ArrayList <String> contacts = new ArrayList<>();
                // Phones are listed before emails, so a dialog index maps back through this
                // combined list.
                contacts.addAll(this.recipientPhones);
                contacts.addAll(this.recipientEmails);

                // Marks the previous choice if it is still in the list; indexOf returns -1 when it
                // is absent, and then no item is checked.
                int selectedIndex = this.selectedContact != null ? contacts.indexOf(this.selectedContact) : -1;
                new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setTitle(StringsProvider.getInstance().getString(R.string.whom_dialog_message))

                        .setSingleChoiceItems(contacts.toArray(new String[] {}), selectedIndex, (DialogInterface dialogInterface, int i) -> {
                            this.recipientPhone = null;
                            this.recipientEmail = null;
                            this.selectedContact = contacts.get(i);

                            Pattern pattern = Pattern.compile("[a-z]");
                            Matcher matcher = pattern.matcher(this.selectedContact);

                            if (this.selectedContact.contains("@") || matcher.find()) {
                                this.recipientEmail = this.selectedContact;
                                emailTextView.setText(this.recipientEmail);
                                emailTextView.setVisibility(View.VISIBLE);
                                phoneTextView.setText("");
                                phoneTextView.setVisibility(View.GONE);

                                ((ProductActivity)activity).notifyEmailSelected(this.selectedContact);
                            }
                            else {
                                this.recipientPhone = this.selectedContact;
                                emailTextView.setText("");
                                emailTextView.setVisibility(View.GONE);
                                phoneTextView.setText(this.recipientPhone);
                                phoneTextView.setVisibility(View.VISIBLE);
                                ((ProductActivity)activity).notifyPhoneSelected(this.selectedContact);
                            }

                            // Selecting an item closes the dialog at once; there is no confirm
                            // button.
                            dialogInterface.dismiss();
                        })

                        .setNeutralButton(StringsProvider.getInstance().getString(R.string.whom_choose_another), (DialogInterface dialogInterface, int i) -> this.startPickContactActivityIfCan(true))
                        .create()
                        .show();

                // Signals the click handler not to open the contact picker itself.
                return true;
            }
            // Just a single one - use it
            else if (this.recipientEmails.size() == 1) {
                // recipientEmail is kept even when validation below fails; only the displayed text
                // and the notification differ.
                this.recipientEmail = this.recipientEmails.get(0);

                // Uses the Apache Commons EmailValidator; an invalid address shows the hint and a
                // toast, and the activity is not notified.
                if (EmailValidator.getInstance().isValid(this.recipientEmail)) {
                    emailTextView.setText(this.recipientEmail);
                    emailTextView.setVisibility(View.VISIBLE);
                    phoneTextView.setText("");
                    phoneTextView.setVisibility(View.GONE);

                    ((ProductActivity) getActivity()).notifyEmailSelected(this.recipientEmail);
                } else {
                    emailTextView.setText(StringsProvider.getInstance().getString(R.string.whom_hint));
                    emailTextView.setVisibility(View.VISIBLE);
                    phoneTextView.setText("");
                    phoneTextView.setVisibility(View.GONE);

                    Toast.makeText(((ProductActivity)getActivity()).returnContext(),
                            StringsProvider.getInstance().getString(R.string.wrong_email),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (this.recipientPhones.size() == 1) {
                this.recipientPhone = this.recipientPhones.get(0);

                // Accepts any phone longer than three characters; e.g. "112" (3) falls to the
                // error toast, while "1234" is accepted.
                if (this.recipientPhone.length() > 3) {
                    emailTextView.setText("");
                    emailTextView.setVisibility(View.GONE);
                    phoneTextView.setText(this.recipientPhone);
                    phoneTextView.setVisibility(View.VISIBLE);

                    ((ProductActivity) getActivity()).notifyPhoneSelected(this.recipientPhone);
                }
                else {
                    emailTextView.setText(StringsProvider.getInstance().getString(R.string.whom_hint));
                    emailTextView.setVisibility(View.VISIBLE);
                    phoneTextView.setText("");
                    phoneTextView.setVisibility(View.GONE);

                    Toast.makeText(((ProductActivity)getActivity()).returnContext(),
                            StringsProvider.getInstance().getString(R.string.wrong_phone_nr),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        return false;
    }

    /**
     * Returns true for every input.
     */
    public boolean validatePhone(String phone) {
        return true;
    }


    public String getRecipientName() {
        return this.recipientName;
    }

    /**
     * Returns an empty string rather than null when no phone is chosen.
     */
    public String getRecipientPhone() {
        return this.recipientPhone == null ? "" : this.recipientPhone;
    }

    /**
     * Returns an empty string rather than null when no email is chosen.
     */
    public String getRecipientEmail() {
        return this.recipientEmail == null ? "" : this.recipientEmail;
    }

    /**
     * Reads the live EditText, so the value reflects current typing; with no view it returns an
     * empty string.
     */
    public String getMessage() {
        final View root = getView();

        return root != null ? ((EditText)root.findViewById(R.id.product_sender_message)).getText().toString() : "";
    }

    /**
     * Same as getMessage, for the sender name field, which onCreateView pre-fills.
     */
    public String getSenderName() {
        final View root = getView();

        return root != null ? ((EditText)root.findViewById(R.id.product_sender_name)).getText().toString() : "";
    }

    /**
     * Scrolls the message heading into view and simulates a tap on the message field so the
     * keyboard opens.
     */
    public void focusMessage() {
        final View root = getView();

        if (root != null) {
            final View heading = root.findViewById(R.id.product_sender_message_heading);
            final View edit = root.findViewById(R.id.product_sender_message);
            this.showKeyboard(edit, heading);
        }
    }

    public void focusSenderName() {
        final View root = getView();

        if (root != null) {
            final View heading = root.findViewById(R.id.product_sender_name_heading);
            final View edit = root.findViewById(R.id.product_sender_name);
            this.showKeyboard(edit, heading);
        }
    }


    /**
     * Scrolls to the recipient heading and requests focus on the recipient view; it does not open
     * the picker.
     */
    public void focusRecipientName() {
        final View root = this.getView();
        final FragmentActivity activity = this.getActivity();

        if (root != null && activity != null) {
            final View heading = root.findViewById(R.id.product_sender_recipient_heading);
            final ProductActivity pa = (ProductActivity) activity;
            pa.scrollTo(heading);

            View recipientView = root.findViewById(R.id.product_sender_recipient);
            recipientView.requestFocus();
        }
    }

    /**
     * Scrolls the host to the heading, then sends a synthetic down and up touch at (0, 0) to the
     * field, as a tap would, so it takes focus and shows the keyboard.
     */
    private void showKeyboard(View edit, View heading) {
        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            final ProductActivity pa = (ProductActivity) activity;
            pa.scrollTo(heading);
        }

        final long downTime = SystemClock.uptimeMillis();
        final long eventTime = SystemClock.uptimeMillis();

        // Send touch on the element to show the keyboard
        final MotionEvent motionEventDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
        // The up event must follow the down event; a down without an up would leave the view in a
        // pressed state.
        final MotionEvent motionEventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
        edit.dispatchTouchEvent(motionEventDown);
        edit.dispatchTouchEvent(motionEventUp);
    }

    // Picks a contact, asking for the contacts permission first if needed
    private void startPickContactActivityIfCan(boolean checkIsDeliverable) {
        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(activity, StringsProvider.getInstance().getString(R.string.error_permission_read_contacts), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Saved before the request because the answer arrives later in
                    // onRequestPermissionsResult.
                    this.mPendingCheckIsDeliverable = checkIsDeliverable;

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[] {Manifest.permission.READ_CONTACTS},
                            REQUEST_PERMISSION_READ_CONTACTS);
                }
            } else {
                // Permission has already been granted
                this.startPickContactActivity(checkIsDeliverable);
            }
        }
    }

    // Opens the contact picker
    private void startPickContactActivity(boolean checkIsDeliverable) {

        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        // Deliverable products are picked from phone numbers
        if (checkIsDeliverable && this.product.isDeliverable) {
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        }
        // The result comes back in onActivityResult under ProductActivity.PICK_CONTACT.
        startActivityForResult(intent, ProductActivity.PICK_CONTACT);
    }

    /**
     * Continues a pick that was waiting on the permission prompt, using the flag saved in
     * mPendingCheckIsDeliverable.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final Activity activity = this.getActivity();

        if (activity != null) {

            switch (requestCode) {
                case REQUEST_PERMISSION_READ_CONTACTS:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.startPickContactActivity(this.mPendingCheckIsDeliverable);
                    } else {
                        Toast.makeText(activity, StringsProvider.getInstance().getString(R.string.error_permission_read_contacts), Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }
}
