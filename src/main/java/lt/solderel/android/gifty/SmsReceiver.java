/*
 * Scans each incoming SMS for a gift link built from the stored country URL list and saves the
 * first match as wallet data.
 */
package lt.solderel.android.gifty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.solderel.android.gifty.data.GiftySQLite;

import org.json.JSONException;

public class SmsReceiver  extends BroadcastReceiver {

    private static final String LOG_TAG = "SmsReceiver";

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        //---get the SMS message passed in---
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        StringBuilder str = new StringBuilder();
        // A multipart message arrives as separate PDUs; their bodies are joined in order so that a
        // link split across parts can still match.
        if (bundle != null) {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                str.append(msgs[i].getMessageBody());
            }
            Pattern pattern = Pattern.compile(getRegexString(ctx));
            Matcher matcher = pattern.matcher(str.toString());
            Log.w(LOG_TAG, "REGEX Start : " + pattern);
            // find() takes only the first match, and only the matched text, not the whole message,
            // is stored.
            if (matcher.find()) {
                GiftySQLite
                    .getInstance()
                    .putWalletData(str.substring(matcher.start(), matcher.end()));
            }
        }
    }

    public static String getRegexString(Context ctx) {
        // fetch the country url list from the shared prefs
        StringBuilder urlListBuilt = new StringBuilder();
        try {
            List<String> urlList = SettingsAdapter.getCountryUrlList(ctx);
            for (String urlElement: urlList) {
                if (urlListBuilt.length() < 1) {
                    urlListBuilt = new StringBuilder(urlElement);
                } else {
                    urlListBuilt.append("|").append(urlElement);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, URLs "ab/" and "cd/" give "(ab/|cd/)g\/\d+\/[a-z0-9]{3}", which matches
        // "cd/g/42/x7k"; if reading the list fails, the group is empty and any "g/<digits>/<three
        // chars>" matches.
        return "("+String.valueOf(urlListBuilt)+")g\\/\\d+\\/[a-z0-9]{3}";
    }


}
