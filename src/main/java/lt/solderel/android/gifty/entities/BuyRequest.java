/*
 * Turns the purchase form into request parameters. validate reads the product and the packaging,
 * message and delivery fragments in a fixed order and appends name/value pairs to the shared
 * params list. It stops at the first bad field, showing a centred toast and focusing an input.
 * getQuery then URL-encodes that list, so it must run after validate; before that, params is null.
 * Each validate call starts a fresh list, so a failed attempt leaves only the pairs gathered
 * before the failing field.
 */
package lt.solderel.android.gifty.entities;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lt.solderel.android.gifty.ProductDeliveryFragment;
import lt.solderel.android.gifty.ProductMessageFragment;
import lt.solderel.android.gifty.ProductPackagingFragment;
import lt.solderel.android.gifty.R;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.http.message.BasicNameValuePair;

public class BuyRequest {
    Context context;
    private Product product;
    private ProductPackagingFragment packaging;
    private ProductMessageFragment message;
    private ProductDeliveryFragment delivery;
    LinkedList<BasicNameValuePair> params;

    public BuyRequest(Context context, Product product, ProductPackagingFragment packaging, ProductMessageFragment message, ProductDeliveryFragment delivery) {
        this.context = context;
        this.product = product;
        this.packaging = packaging;
        this.message = message;
        this.delivery = delivery;
    }

    /**
     * Returns true only when every checked field passed; on false the list is partial.
     */
    public boolean validate() {
        params = new LinkedList<BasicNameValuePair>();

        //product id
        params.add(new BasicNameValuePair("product_id", String.valueOf(product.id)));

        //packaging
        if (product.isPackagable) {
            // The package id is sent only for packagable products; for other products the
            // packaging fragment is not read.
            params.add(new BasicNameValuePair("package_id", String.valueOf(packaging.getSelectedPackageId())));
        }

        //message
        if (!validateOne("recipient_name", message.getRecipientName(), R.string.error_recipient)) {
            message.focusRecipientName();
            return false;
        }

        // The recipient name is checked before the sender name, so when both are empty the
        // recipient error and focus win.
        if (!validateOne("organiser_name", message.getSenderName(), R.string.error_name)) {
            message.focusSenderName();
            return false;
        }

        // The email check runs only when the field contains '@' or at least one lowercase ASCII
        // letter. For example "+1234567" or an empty field skips it, while "ann" goes to
        // EmailValidator and is rejected.
        Pattern pattern = Pattern.compile("[a-z]");
        Matcher matcher = pattern.matcher(message.getRecipientEmail());
        if(message.getRecipientEmail().contains("@")||matcher.find()) {
            if (!validateEmail("recipient_email", message.getRecipientEmail(), R.string.wrong_email)) {
                message.focusRecipientName();
                return false;
            }
        }

        // The phone is not checked whenever the email field contains '@'.
        if (!validatePhone("recipient_phone", message.getRecipientPhone(), message.getRecipientEmail(), R.string.wrong_phone_nr)) {
            message.focusRecipientName();
            return false;
        }

        params.add(new BasicNameValuePair("recipient_phone", message.getRecipientPhone()));

        params.add(new BasicNameValuePair("recipient_email", message.getRecipientEmail()));

        params.add(new BasicNameValuePair("organiser_wishes", message.getMessage()));

        //delivery
        if (product.isDeliverable) {
            // If an address is provided, get_recipient_address=0 is sent and phone, street and
            // town are required in that order. Otherwise 1 is sent and the address fields are
            // skipped. Postal code and country are sent as given, even if empty.
            boolean isDelivery = delivery.isAddressProvided();
            params.add(new BasicNameValuePair("get_recipient_address", isDelivery ? "0" : "1"));
            if (isDelivery) {
                if (!validateOne("recipient_phone", delivery.getPhone(), R.string.error_phone)) {
                    delivery.focusPhone();
                    return false;
                }

                if (!validateOne("recipient_address", delivery.getStreet(), R.string.error_street)) {
                    delivery.focusStreet();
                    return false;
                }

                if (!validateOne("recipient_city", delivery.getTown(), R.string.error_town)) {
                    delivery.focusTown();
                    return false;
                }

                params.add(new BasicNameValuePair("recipient_postal_code", delivery.getZip()));
                params.add(new BasicNameValuePair("recipient_country", delivery.getCountry()));
            }
        }
        return true;
    }

    /**
     * Accepts any non-empty string, including one made only of spaces, and records it under
     * paramName. An empty value adds nothing, shows the error string and returns false.
     */
    private boolean validateOne(String paramName, String paramValue, int errorMessageId) {
        if (!paramValue.isEmpty()) {
            params.add(new BasicNameValuePair(paramName, paramValue));
            return true;
        }
        Toast toast = Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return false;
    }

    private boolean validateEmail(String paramName, String paramValue, int errorMessageId) {
        boolean valid = EmailValidator.getInstance().isValid(paramValue);
        if (valid) {
            params.add(new BasicNameValuePair(paramName, paramValue));
            return true;
        }
        Toast toast = Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return false;
    }

    /**
     * Returns true without adding paramName when maybeEmail contains '@'. Otherwise the value
     * needs more than three characters: "1234" passes and "123" fails.
     */
    private boolean validatePhone(String paramName, String paramValue, String maybeEmail, int errorMessageId) {
        if(maybeEmail.contains("@")) {
            return true;
        }

        if (paramValue.length() > 3) {
            params.add(new BasicNameValuePair(paramName, paramValue));
            return true;
        }
        Toast toast = Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return false;
    }

    /**
     * Encodes only the values, as UTF-8, and leaves a trailing '&'. For example, product_id 5 and
     * recipient_name "Ann Lee" give "product_id=5&recipient_name=Ann+Lee&". An empty list gives
     * "".
     */
    public String getQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (BasicNameValuePair p : params) {
            String value = URLEncoder.encode(p.getValue(), "UTF-8");
            query.append(p.getName()).append("=").append(value).append('&');
        }
        return query.toString();
    }

    /**
     * Reads the message fragment on each call, so it returns the current input rather than what
     * validate saw.
     */
    public String getRecipientName() {
        return message.getRecipientName();
    }
    public String getProductAccusaName() {
        return product.productaccusname;
    }

    public String getProductName() {
        return product.name;
    }
    public String getProductId() {
        return String.valueOf(product.id);
    }
    public String getProductCurrency() {
        return product.product_currency;
    }
    public String getProductPrice() {
        return String.valueOf(product.price);
    }
    public ProductMessageFragment getMessage() {
        return message;
    }
}
