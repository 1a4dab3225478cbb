/*
 * The id in a /contacts/<id> path, or in selectionArgs[0] for the phones and e-mail paths, selects
 * entry id - 1 in the arrays below. /contacts/<id> returns one row of id and name. /data/phones
 * returns that contact's PHONES entries and every other path its EMAILS entries, each as a row of
 * value and "mobile".
 */
package lt.solderel.android.gifty;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts for the tests, served under the contacts authority: contact 1 has one
 * number written two ways and an e-mail, contact 2 one number, contact 3 nothing, contact 4 a
 * three-character number.
 */
public class Contacts extends ContentProvider {

    private static final String[] NAMES = {"Ona", "Jonas", "Nobody", "Short"};
    /**
     * Index i holds contact i + 1's data, so contact 3 has an empty row and yields an empty
     * cursor.
     */
    private static final String[][] PHONES = {{"+370 600 00001", "860000001"}, {"+37060000002"}, {}, {"+12"}};
    private static final String[][] EMAILS = {{"ona@example.com"}, {}, {}, {}};

    /**
     * Appends the id to the contacts content URI, e.g. contact(2) ends in /contacts/2.
     */
    static Uri contact(int id) {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns come from the caller's projection. Each row has two values, so the projection
        // must have exactly two columns or MatrixCursor rejects the row.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getPath().startsWith("/contacts/")) {
            String id = uri.getLastPathSegment();
            // For example, /contacts/2 yields one row {"2", "Jonas"}. An id outside 1 to 4 throws
            // an index exception.
            cursor.addRow(new Object[]{id, NAMES[Integer.parseInt(id) - 1]});
        } else {
            String[][] data = uri.getPath().equals("/data/phones") ? PHONES : EMAILS;
            // For example, /data/phones with selectionArgs {"1"} yields two rows, while with {"3"}
            // it yields none.
            for (String value : data[Integer.parseInt(selectionArgs[0]) - 1]) {
                cursor.addRow(new Object[]{value, "mobile"});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
