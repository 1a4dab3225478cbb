/*
 * Builds a country record from a JSON object and maps its code to a flag drawable. Every field is
 * read with optString, so a missing key yields an empty string instead of an exception. Setters
 * allow any field to be changed after parsing, including the code that getDrawableFlag switches
 * on.
 */
package lt.solderel.android.gifty.entities;

import lt.solderel.android.gifty.R;

import org.json.JSONObject;

/**
 * Gets information about countries that app support.
 */
public class CountryEntity {

    public static final String LOG_TAG = "CountryEntity";
    boolean enabled_for_production;
    boolean enabled_for_test;
    String countrycode;
    String country_name;
    String serverurl;

    public CountryEntity(JSONObject childJSONObject) {
        this.countrycode = childJSONObject.optString("country_code");
        this.country_name = childJSONObject.optString("country_name");
        this.serverurl = childJSONObject.optString("url");

        // A flag is true only when its optString value equals "1", so a numeric 1 or the string
        // "1" enables it. "true", "yes" or a missing key leave it false.
        this.setEnabledForProduction(childJSONObject.optString("enabled_for_production").equals("1"));
        this.setEnabledForTest(childJSONObject.optString("enabled_for_test").equals("1"));
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getCountryName() {
        return country_name;
    }

    public void setCountryName(String country_name) {
        this.country_name = country_name;
    }

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    public boolean isEnabledForProduction() {
        return enabled_for_production;
    }

    public void setEnabledForProduction(boolean enabled_for_production) {
        this.enabled_for_production = enabled_for_production;
    }

    public boolean isEnabledForTest() {
        return enabled_for_test;
    }

    public void setEnabledForTest(boolean enabled_for_test) {
        this.enabled_for_test = enabled_for_test;
    }


    /**
     * Returns the drawable for a lowercase two-letter code. An unlisted code, including the empty
     * string from a missing key, falls back to the lt flag. The match is case-sensitive, so "LT"
     * also falls back. A null code, which can only come from setCountrycode, makes the switch
     * throw NullPointerException.
     */
    public int getDrawableFlag(){

        int drawableFlag = R.drawable.lt;

        switch(countrycode){

            case "lt":
                 drawableFlag = R.drawable.lt;
                break;
            case "lv":
                drawableFlag = R.drawable.lv;
                break;
            case "ee":
                drawableFlag = R.drawable.ee;
                break;
            case "pl":
                drawableFlag = R.drawable.pl;
                break;
            case "de":
                drawableFlag = R.drawable.de;
                break;
            case "be":
                drawableFlag = R.drawable.be;
                break;
            case "nl":
                drawableFlag = R.drawable.nl;
                break;
             case "ca":
                drawableFlag = R.drawable.ca;
                break;
            case "ru":
                drawableFlag = R.drawable.ru;
                break;
            // Both "uk" and "gb" resolve to the gb drawable.
            case "uk":
                drawableFlag = R.drawable.gb;
                break;
            case "gb":
                drawableFlag = R.drawable.gb;
                break;
            case "ua":
                drawableFlag = R.drawable.ua;
                break;
            case "fr":
                drawableFlag = R.drawable.fr;
                break;
            case "us":
                drawableFlag = R.drawable.us;
                break;
            case "cz":
                drawableFlag = R.drawable.cz;
                break;
            case "fi":
                drawableFlag = R.drawable.fi;
                break;
            case "no":
                drawableFlag = R.drawable.no;
                break;
            case "se":
                drawableFlag = R.drawable.se;
                break;
            case "dk":
                drawableFlag = R.drawable.dk;
                break;

        }

        return drawableFlag;
    }

}
