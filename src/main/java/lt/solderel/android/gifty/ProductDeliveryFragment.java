/*
 * Builds the delivery-address form for a deliverable product and reads it back for the hosting
 * activity. onCreateView takes the product from the host activity and returns an empty placeholder
 * view when there is no product or it is not deliverable. Otherwise it inflates the form, fills
 * labels and hints, prefills the country from the application, and wires the radio group to show
 * or hide the manual-address block. The getters, focus methods and onPhoneNumberSelected each look
 * up the fragment's current view and return an empty string or false, or do nothing, when there is
 * no view.
 */
package lt.solderel.android.gifty;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lt.solderel.android.gifty.entities.Product;

public class ProductDeliveryFragment extends Fragment {
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    	// The host must be a ProductActivity; any other activity type makes this cast throw
    	// ClassCastException.
    	final ProductActivity activity = (ProductActivity)getActivity();
    	
    	Product product = activity != null ? activity.getProduct() : null;
    	View view;

    	// A bare View keeps the fragment in the layout while showing nothing for products that
    	// cannot be delivered.
    	if (product == null || !product.isDeliverable)
    		return new View(getActivity());

		view = inflater.inflate(R.layout.product_delivery, parent, false);
		
		((TextView)view.findViewById(R.id.product_delivery_heading)).setText(activity.getApplicationContext().getString(R.string.how_to_deliver));
		((RadioButton)view.findViewById(R.id.delivery_option_recipient)).setText(activity.getApplicationContext().getString(R.string.how_to_deliver_recipient_enters_address));
		((RadioButton)view.findViewById(R.id.delivery_option_manual)).setText(activity.getApplicationContext().getString(R.string.how_to_deliver_enter_address));

		((EditText)view.findViewById(R.id.product_recipient_phone)).setHint(activity.getApplicationContext().getString(R.string.phone_hint));
		((EditText)view.findViewById(R.id.product_recipient_street)).setHint(activity.getApplicationContext().getString(R.string.address_hint));
		((EditText)view.findViewById(R.id.product_recipient_zip)).setHint(activity.getApplicationContext().getString(R.string.zip_hint));
		((EditText)view.findViewById(R.id.product_recipient_town)).setHint(activity.getApplicationContext().getString(R.string.town_hint));
		((EditText)view.findViewById(R.id.product_recipient_country)).setHint(activity.getApplicationContext().getString(R.string.country_hint_lt));
		((EditText)view.findViewById(R.id.product_recipient_country)).setText(((GiftyApplication)getActivity().getApplication()).getCountryName());
		
		((RadioGroup)view.findViewById(R.id.delivery_option)).setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // The fragment's root view is looked up when the callback runs, rather than using the
            // local inflated view, and a null root is skipped.
            View view1 = getView();

            if (view1 != null) {
                // Only the recipient option hides the manual-address block. Any other id shows it,
                // including -1 when the group's selection is cleared.
                if (checkedId == R.id.delivery_option_recipient)
                    view1.findViewById(R.id.delivery_manual_address).setVisibility(View.GONE);
                else
                    view1.findViewById(R.id.delivery_manual_address).setVisibility(View.VISIBLE);
            }
        });

		return view;
    }
    
    public String getTown() {
    	View view = getView();
    	
    	// The field text is returned as typed, untrimmed, so an untouched field yields an empty
    	// string just like a missing view.
    	return view != null ? ((EditText)view.findViewById(R.id.product_recipient_town)).getText().toString() : "";
    }

    public String getZip() {
    	View view = getView();
    	
    	return view != null ? ((EditText)view.findViewById(R.id.product_recipient_zip)).getText().toString() : "";
    }

    public String getCountry() {
    	View view = getView();
    	
    	return view != null ? ((EditText)view.findViewById(R.id.product_recipient_country)).getText().toString() : "";
    }

    public String getStreet() {
    	View view = getView();
    	
    	return view != null ? ((EditText)view.findViewById(R.id.product_recipient_street)).getText().toString() : "";
    }

    public String getPhone() {
    	View view = getView();
    	
    	return view != null ? ((EditText)view.findViewById(R.id.product_recipient_phone)).getText().toString() : "";
    }

    public boolean isAddressProvided() {
    	View view = getView();
    	
    	// This is true only when the manual option is checked. The recipient option, no selection
    	// or no view all give false.
    	return view != null ? (((RadioGroup)view.findViewById(R.id.delivery_option)).getCheckedRadioButtonId() == R.id.delivery_option_manual) : false;
    }
    
    public void focusPhone() {
    	View view = getView();
    	
    	if (view != null)
    		showKeyboard(view.findViewById(R.id.product_recipient_phone));
    }

    public void focusStreet() {
    	View view = getView();
    	
    	if (view != null)
    		showKeyboard(view.findViewById(R.id.product_recipient_street));
    }

    public void focusTown() {
    	View view = getView();
    	
    	if (view != null)
    		showKeyboard(view.findViewById(R.id.product_recipient_town));
    }
    
    /**
     * Sends a down and an up event at the same instant, so the target handles them as a single tap
     * at its local top-left corner (0, 0).
     */
    private void showKeyboard(View view) {
    	// Fake touch event to ensure that target view receives focus
    	long now = SystemClock.uptimeMillis();
    	view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    	view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Overwrites whatever the phone field already holds with the given number; nothing happens
     * when the fragment has no view.
     */
    void onPhoneNumberSelected(String phoneNumber) {
		View view = getView();
		
		if (view != null)
			((EditText)view.findViewById(R.id.product_recipient_phone)).setText(phoneNumber);
    }

}
