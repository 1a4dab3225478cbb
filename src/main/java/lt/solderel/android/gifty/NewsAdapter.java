/*
 * Renders each row of the news list held by NewsActivity, inflating a fresh view on every call.
 * Position 0 is the heading, and every other position must hold a NewsEntity whose key chooses how
 * the row is filled. The starter text appears without a time, and push and sent-gift entries show
 * a relative time. Unsent SMS entries appear in red with a tap handler that deletes the stored
 * record, resends the message and drops the row from the shared list.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import lt.solderel.android.gifty.data.GiftySQLite;
import lt.solderel.android.gifty.entities.NewsEntity;
import lt.solderel.android.gifty.entities.SmsGiftEntity;

public class NewsAdapter extends ArrayAdapter<Object> {

    private static final String LOG_TAG = "ArrayAdapter";
    ArrayList<Object> data;
    private LayoutInflater inflator;
    NewsActivity activity;

    public NewsAdapter(NewsActivity activity, ArrayList<Object> newsdata) {
        super(activity, R.layout.faq_item,newsdata);
        this.data = newsdata;
        inflator = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

        // The first row is always the heading
        if (position == 0)
            rowView = inflator.inflate(R.layout.newsheading, parent, false);
        else {
            rowView = inflator.inflate(R.layout.newslayot, parent, false);

            final NewsEntity newsentity = (NewsEntity) data.get(position);
            TextView view = rowView.findViewById(R.id.newstext);
            TextView viewTime = rowView.findViewById(R.id.newstimetext);

            Calendar cal = Calendar.getInstance();
            final String time = newsentity.getTime();
            // The stored time must be a decimal millisecond string, or parseLong throws
            // NumberFormatException.
            cal.setTimeInMillis(Long.parseLong(time));

            final CharSequence calc = DateUtils.getRelativeTimeSpanString(activity.getApplicationContext(), cal.getTimeInMillis(), true);

            // The key checks are separate ifs; an entry whose key matches none keeps the layout's
            // default texts.
            if (newsentity.getKey().equals("start")) {
                view.setText(newsentity.getValue());
                viewTime.setText("");
            }
            if (newsentity.getKey().equals(GiftySQLite.NEWS_PUSH_KEY)) {
                view.setText(newsentity.getValue());
                viewTime.setText(calc);
            }
            if (newsentity.getKey().equals(GiftySQLite.NEWS_SEND_GIFT_KEY)) {
                view.setText(newsentity.getValue());
                viewTime.setText(calc);
            }
            if (newsentity.getKey().equals(GiftySQLite.NEWS_SMSNOTSENT_KEY)) {
                view.setText(newsentity.getValue());
                // 0xffff0000 is fully opaque red in ARGB.
                view.setTextColor(0xffff0000);
                viewTime.setText(calc);
                // Tapping an unsent SMS entry retries sending it
                rowView.setOnClickListener(view1 -> {

                    final SmsGiftEntity smsgiftdata = newsentity.getSmsgiftdata();

                    GiftySQLite appDB = GiftySQLite.getInstance();

                    // The stored record is removed before resending, keyed by request id and send
                    // time.
                    appDB.removeSmsNews(smsgiftdata.getMessagerequestid(), smsgiftdata.getGifsentttime());

                    PaymentActivity.sendSMS(smsgiftdata.getRecipientphonenr(),
                            smsgiftdata.getMessagetext(),
                            smsgiftdata.getMessagerequestid(),
                            activity,
                            smsgiftdata.getGiftaccusname(),
                            false,
                            smsgiftdata.getGiftname());

                    // Clearing the listener stops a second tap on the same view from sending
                    // again.
                    view1.setOnClickListener(null);


                    // position is the one captured when the row was bound; for example, tapping
                    // row 3 removes index 3 and notifyDataSetChanged redraws the shifted list.
                    data.remove(position);

                    notifyDataSetChanged();
                });
            }
        }
        return rowView;
    }


}
