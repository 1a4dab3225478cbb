/*
 * Adapts an FAQ array for the FAQ list and adds an extra first row that shows the localized FAQ
 * title. The constructor joins a single null entry in front of the items, so the count is one more
 * than the array length and position n shows item n-1. Each question row keeps its FAQ as the view
 * tag for FAQActivity's click handler.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.ignition.support.IgnitedArrays;

import lt.solderel.android.gifty.entities.FAQ;

public class FAQAdapter extends ArrayAdapter<FAQ> {

	static final int POS_FAQ_HEADER = 0;
	private LayoutInflater inflator;
	FAQActivity activity;

	FAQAdapter(FAQActivity activity, FAQ[] items) {
		// For 3 FAQs the backing list becomes null, q1, q2, q3, which gives 4 rows.
		super(activity, R.layout.faq_item, IgnitedArrays.join(new FAQ[] { null }, items));
		this.inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// that's a header
		View v;
		if (position == POS_FAQ_HEADER) {
			v = makeHeading(GiftyApplication.getInstance().getApplicationContext().getString(R.string.faq_title), parent);
		}

		// FAQ item
		else
			v = makeFAQItem(getItem(position), parent);

		// apply side paddings
		final int sideMargin = activity.getResources().getDimensionPixelSize(R.dimen.faq_side_margin);
		// Only side padding is set; top and bottom padding are zero.
		v.setPadding(sideMargin, 0, sideMargin, 0);
		return v;
	}

	private View makeHeading(String heading, ViewGroup parent) {

		// makes the FAQ list heading

		View v = inflator.inflate(R.layout.faq_item_header, parent, false);
		((TextView) v.findViewById(R.id.faqitem_header_text)).setText(heading);
		return v;
	}

	private View makeFAQItem(FAQ _faq, ViewGroup parent) {

		View item = inflator.inflate(R.layout.faq_item, parent, false);
		TextView tv = item.findViewById(R.id.faq_item_text);

		// set data to views
		tv.setText(_faq.getQuestion());

		item.setTag(_faq);

		return item;
	}


}
