/*
 * List adapter for the settings screen, plus static preference helpers that other classes use.
 * getView draws position 0 as a heading and position 1 as the current-language row; a click on
 * that row opens SettingsActivity's language dialog. The static get/put methods wrap StorageUtils
 * with fixed defaults. The stored country URL list is parsed from JSON for SmsReceiver's pattern.
 * The onPushTaskCompleted callbacks save the push flag and redraw the list.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.solderel.android.gifty.helpers.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsAdapter extends ArrayAdapter<String> implements onPushTaskCompleted {

    /**
     * The same list object SettingsActivity passed in; its size decides which positions getView is
     * asked for.
     */
    ArrayList<String> data;
    private SettingsActivity activity;
    private LayoutInflater inflator;

    protected static final String LOG_TAG = "SettingsAdapter";

    // header title constants
    private static final int POS_HEADER_LANGUAGE = 0;
    // non-header title constants
    private static final int POS_SETTINGS_LANGUAGE = 1;

    // push provider key
    public static final String PREF_PUSH_KEY = "pushkey";
    // confirm sms checkbox key
    public static final String PREF_SMS_CHECK_BOX_PARAM_KEY = "smscheckbox";
    // sms confirm time set key
    public static final String PREF_SMS_CHECK_CONFIRM_TIME_KEY = "smsconfirmtime";
    // sms sent for delivery key
    public static final String PREF_SMS_SENT_KEY = "smssent";

    // sms not delivered time key
    public static final String PREF_SMS_NOT_DELIVERED_TIME_KEY = "notdelivered";

    // country url list key
    private static final String PREF_COUNTRY_URL_LIST = "country_url_list";


    // Constructor
    SettingsAdapter(SettingsActivity activity, ArrayList<String> data) {

        super(activity, R.layout.faq_item, data);
        this.data = data;
        // Inflater from the activity context, used for both row layouts.
        this.inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentRowView = convertView;

        // now this is a header
        if (position == POS_HEADER_LANGUAGE) {
            // These two rows are inflated fresh on every call instead of reusing convertView.
            currentRowView = makeHeading(GiftyApplication.getInstance().getApplicationContext().getString(R.string.faq_settings_title), parent);
        } else if (position == POS_SETTINGS_LANGUAGE) {
            currentRowView = makeLanguageView(parent);
            // The listener is set on every redraw because the row is newly inflated each time.
            currentRowView.setOnClickListener(v -> {
                SettingsActivity.showLanguageDialog(activity);
            });
        }

        // Other positions keep the recycled view, which may be null
        if (currentRowView != null) {
            // Add horizontal padding (side margin) only
            int sideMargin = activity.getResources().getDimensionPixelSize(R.dimen.faq_side_margin);
            // Only horizontal padding is set, which replaces any padding from the layout.
            currentRowView.setPadding(sideMargin, 0, sideMargin, 0);
        }


        return currentRowView;
    }
    
    // Makes the language row view
    private View makeLanguageView(final ViewGroup parent) {
        final View languageView = inflator.inflate(R.layout.faq_item_language, parent, false);
        final Context applicationContext = GiftyApplication.getInstance().getApplicationContext();

        // Picks the display name for the language stored on the application; any other value
        // leaves the layout's default text in the value field.
        switch(activity.getApp().getLanguage()){
            case GiftyApplication.LANG_LT:
                ((TextView) languageView.findViewById(R.id.value)).setText(applicationContext.getString(R.string.faq_settings_language_lt));
                break;
            case GiftyApplication.LANG_EN:
                ((TextView) languageView.findViewById(R.id.value)).setText(applicationContext.getString(R.string.faq_settings_language_en));
                break;
            case GiftyApplication.LANG_RU:
                ((TextView) languageView.findViewById(R.id.value)).setText(applicationContext.getString(R.string.faq_settings_language_ru));
                break;
            case GiftyApplication.LANG_LV:
                ((TextView) languageView.findViewById(R.id.value)).setText(applicationContext.getString(R.string.faq_settings_language_lv));
                break;
            }
        // Footer dividers on the activity's list are switched off each time this row is built.
        activity.list.setFooterDividersEnabled(false);
        return languageView;
    }

    private View makeHeading(final String headerText, final ViewGroup parent) {

        View headerView;

        headerView = inflator.inflate(R.layout.faq_item_header, parent, false);
        ((TextView) headerView.findViewById(R.id.faqitem_header_text)).setText(headerText);


        return headerView;
    }
    public GiftyApplication getApp() {
        return (GiftyApplication) activity.getApplication();
    }


    public static void putNotificationPrefs(String key, boolean enabled, Context mContext) {
        StorageUtils.setBool(key, enabled, mContext);
    }

    public static boolean getNotificationPrefs(String key, Context mContext) {
        // The default is true only for the push key, so push counts as enabled until stored
        // otherwise; every other key defaults to false.
        return StorageUtils.getBool(key, key.equals(PREF_PUSH_KEY), mContext);
    }

    public static void putDataDownloadPrefs(String key, String timeData, Context mContext) {
        StorageUtils.setString(key, timeData, mContext);
    }

    public static String getDataDownloadPrefs(String key, Context mContext) {
        // An unset key reads as "1".
        return StorageUtils.getString(key, "1", mContext);
    }

    public static void setCountryUrlList(String countryUrlList, Context mContext) {
        putDataDownloadPrefs(PREF_COUNTRY_URL_LIST, countryUrlList, mContext);
    }

    static List<String> getCountryUrlList(Context mContext) throws JSONException {
        List<String> countryUrlList = new ArrayList<String>();
        // The stored value must be an array of objects, for example [{"url":"a"},{"url":"b"}],
        // which gives ["a","b"]; when nothing is stored the default "1" is not an array, so
        // JSONException reaches the caller.
        JSONArray jsonCountryUrlList = new JSONArray(getDataDownloadPrefs(PREF_COUNTRY_URL_LIST, mContext));
        for (int i = 0; i < jsonCountryUrlList.length(); i++) {
            // optString gives an empty string for an object without "url", and that empty entry is
            // still added.
            String element = jsonCountryUrlList.getJSONObject(i).optString("url");
            countryUrlList.add(element);
        }
        return countryUrlList;
    }
    
    @Override
    public void onCheckboxCheckedResponse() {
        putNotificationPrefs(PREF_PUSH_KEY, true, activity);
        // Saving first and then redrawing keeps the rows in step with the stored push flag.
        this.notifyDataSetChanged();
    }

    @Override
    public void onCheckboxUncheckedResponse() {
        putNotificationPrefs(PREF_PUSH_KEY, false, activity);
        this.notifyDataSetChanged();
    }
}
