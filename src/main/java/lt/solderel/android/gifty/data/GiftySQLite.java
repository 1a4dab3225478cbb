/*
 * A single SQLiteOpenHelper over gifty.db with three tables: news, gift SMS rows and wallet URLs.
 * getInstance hands out one shared helper bound to the current GiftyApplication object. All
 * columns except id are TEXT, so the SMS expiry logic casts time to an integer and compares it
 * with a millisecond clock value passed in by the caller. getNewsFromDatabase merges stored news
 * with failed SMS rows, turning each failed row into a news entry. failExpiredSms moves sent rows
 * to failed and reports when the next row will expire.
 */
package lt.solderel.android.gifty.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.entities.NewsEntity;
import lt.solderel.android.gifty.entities.SmsGiftEntity;

/**
 * The app's database: news items, gift SMS rows with their sending status, and wallet coupon
 * links. SMS statuses: "0" stored before sending, "1" sent, "3" failed, "4" delivered, "5" not
 * delivered.
 */
public class GiftySQLite extends SQLiteOpenHelper {

    /**
     * These keys go into news_key. NEWS_SMSNOTSENT_KEY is used only for the entries built from
     * failed SMS rows, which are never stored in the news table.
     */
    public static final String NEWS_PUSH_KEY = "push";
    public static final String NEWS_SEND_GIFT_KEY = "sendgift";
    public static final String NEWS_SMSNOTSENT_KEY = "smsnotsent";

    public static final String SMS_STATUS_SENT = "1";
    public static final String SMS_STATUS_FAILED = "3";

    private static final String DATABASE_NAME = "gifty.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NEWS = "news";
    private static final String TABLE_SMS = "sms_gift";
    private static final String TABLE_WALLET = "wallet";

    private static GiftySQLite instance;

    private final Context context;

    private GiftySQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized GiftySQLite getInstance() {
        GiftyApplication application = GiftyApplication.getInstance();
        // The helper is rebuilt whenever GiftyApplication.getInstance() returns a different object
        // from the one it was built with, e.g. a fresh application per Robolectric test.
        // synchronized ensures that concurrent first calls build only one helper.
        if (instance == null || instance.context != application) {
            instance = new GiftySQLite(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The time column is TEXT, so any numeric comparison on it needs CAST, as failExpiredSms
        // does.
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " news_key TEXT, time TEXT, value TEXT, metadata TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SMS + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " gift_id TEXT, time TEXT, status TEXT, recipient TEXT, phone TEXT, text TEXT, accus_name TEXT)");
        // The UNIQUE constraint on url is what lets putWalletData drop duplicates.
        db.execSQL("CREATE TABLE " + TABLE_WALLET + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void putNewsToDatabase(String key, String time, String value, String metadata) {
        ContentValues values = new ContentValues();
        values.put("news_key", key);
        values.put("time", time);
        values.put("value", value);
        values.put("metadata", metadata);
        getWritableDatabase().insert(TABLE_NEWS, null, values);
    }

    /**
     * Stored news, oldest first, followed by the gift SMS that failed to send.
     */
    public ArrayList<Object> getNewsFromDatabase() {
        ArrayList<Object> news = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the autoincrement id gives insertion order.
        try (Cursor cursor = db.query(TABLE_NEWS, new String[]{"news_key", "time", "value", "metadata"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                news.add(new NewsEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        // Only rows with status "3" (failed) are read; sent, delivered and pending rows never show
        // up as news.
        try (Cursor cursor = db.query(TABLE_SMS, new String[]{"gift_id", "recipient", "text", "time", "phone", "accus_name"},
                "status = ?", new String[]{SMS_STATUS_FAILED}, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Values are taken by their position in the projection above, so reordering the
                // projection changes which field each value lands in.
                SmsGiftEntity sms = new SmsGiftEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(5));
                // The entry's time is the SMS's stored time. Its text is the NewsSmsNotSent string
                // filled with the accus name and then the recipient name.
                news.add(new NewsEntity(NEWS_SMSNOTSENT_KEY, sms.getGifsentttime(),
                        context.getString(R.string.NewsSmsNotSent, sms.getGiftaccusname(), sms.getMessagerecipientname()), sms));
            }
        }
        return news;
    }

    public void removeSmsNews(String requestId, String sentTime) {
        // Both gift_id and time must match, so other sends of the same gift survive.
        getWritableDatabase().delete(TABLE_SMS, "gift_id = ? AND time = ?", new String[]{requestId, sentTime});
    }

    public void putSmsGiftData(String giftId, String time, String status, String recipient, String phone, String text, String accusName) {
        ContentValues values = new ContentValues();
        values.put("gift_id", giftId);
        values.put("time", time);
        values.put("status", status);
        values.put("recipient", recipient);
        values.put("phone", phone);
        values.put("text", text);
        values.put("accus_name", accusName);
        getWritableDatabase().insert(TABLE_SMS, null, values);
    }

    public void updateSmsGiftData(String giftId, String time, String status) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("status", status);
        // Every row with this gift_id is updated, whatever its time, so all sends of a gift get
        // the new time and status.
        getWritableDatabase().update(TABLE_SMS, values, "gift_id = ?", new String[]{giftId});
    }

    /**
     * Marks sent rows whose time has passed by now as failed, and returns the earliest time of
     * the sent rows still waiting, or null when none waits.
     */
    Long failExpiredSms(long now) {
        // Called by CroonService with System.currentTimeMillis().
        SQLiteDatabase db = getWritableDatabase();
        ContentValues failed = new ContentValues();
        failed.put("status", SMS_STATUS_FAILED);
        // For example, with now = 1000 and sent rows timed 900 and 1500, the 900 row becomes "3"
        // and 1500 is returned. A time equal to now also fails because the comparison is <=.
        db.update(TABLE_SMS, failed, "status = ? AND CAST(time AS INTEGER) <= ?",
                new String[]{SMS_STATUS_SENT, String.valueOf(now)});
        try (Cursor cursor = db.rawQuery("SELECT MIN(CAST(time AS INTEGER)) FROM " + TABLE_SMS + " WHERE status = ?",
                new String[]{SMS_STATUS_SENT})) {
            // MIN over no matching rows still returns one row holding NULL; the isNull check turns
            // that into a null return, which stops further alarms.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        }
    }

    public void putWalletData(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // With CONFLICT_IGNORE, inserting an existing URL leaves the old row and its id unchanged,
        // so wallet order stays the first-insert order.
        getWritableDatabase().insertWithOnConflict(TABLE_WALLET, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<String> getWalletData() {
        List<String> urls = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_WALLET, new String[]{"url"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        }
        return urls;
    }

    public void removeWalletData(String url) {
        getWritableDatabase().delete(TABLE_WALLET, "url = ?", new String[]{url});
    }
}
