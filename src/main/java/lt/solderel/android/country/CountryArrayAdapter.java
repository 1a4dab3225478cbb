/*
 * Shows a list of countries, one row per entry with the country's flag and name, and records the
 * country the user picks. The constructor stores its list in a static field that setDefaultCountry
 * reads later, so an adapter must be built before that method is called with a position other than
 * -1. Picking a country copies its server URL, code and name into the application object. It also
 * saves the URL to the default shared preferences and writes "0" to "updatetime".
 */
package lt.solderel.android.country;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lt.solderel.android.gifty.GiftyApplication;
import lt.solderel.android.gifty.R;
import lt.solderel.android.gifty.entities.CountryEntity;

public class CountryArrayAdapter extends ArrayAdapter<CountryEntity> {

    public static final String TESTERS_VERSION = "alpha";

    Activity activity;
    CountryEntity country;
    /**
     * Static, so every instance shares it, and the most recently constructed adapter's list is the
     * one setDefaultCountry reads.
     */
    public static ArrayList<CountryEntity> country_data;
    private LayoutInflater inflator;

    public CountryArrayAdapter(Context context, int textViewResourceId,
                               ArrayList<CountryEntity> country_data, Activity act) {

        super(context, textViewResourceId, country_data);
        inflator = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.activity = act;
        CountryArrayAdapter.country_data = country_data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used.
        View customView = inflator.inflate(R.layout.country_list_item,
                parent, false);
        // This instance field is overwritten on each call, so it holds whichever row was drawn
        // last.
        country = country_data.get(position);
        ImageView flag = customView.findViewById(R.id.countryflag);
        TextView country_name = customView.findViewById(R.id.countryname);
        country_name.setText(country.getCountryName());
        flag.setImageResource(country.getDrawableFlag());

        return customView;
    }

    public static void setDefaultCountry(Activity act, int position) {
        GiftyApplication application;
        // Any position other than -1 must be a valid index into country_data, or get() throws.
        if(position != -1) {
            application = (GiftyApplication) act.getApplication();
            application.setCountryUrlPrefix(country_data.get(position).getServerurl());
            application.setCountryLocale(country_data.get(position).getCountrycode());
            application.setCountryName(country_data.get(position).getCountryName());
            SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(act);

            // Both preference values are written in one edit, and commit() saves them
            // synchronously before returning.
            SharedPreferences.Editor editor = wmbPreference.edit();
            editor.putString("updatetime", "0");
            editor.putString(GiftyApplication.PREF_COUNTRY_URL, country_data.get(position).getServerurl());
            editor.commit();
        } else { //Lietuva
            // With position -1, fixed values are used: that URL, locale "lt" and the name
            // "Lietuva".
            application = (GiftyApplication) act.getApplication();
            application.setCountryUrlPrefix("https://store.example/");
            application.setCountryLocale("lt");
            application.setCountryName("Lietuva");
            SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(act);
            SharedPreferences.Editor editor = wmbPreference.edit();
            editor.putString("updatetime", "0");
            editor.putString(GiftyApplication.PREF_COUNTRY_URL, "https://store.example/");
            editor.commit();

        }
    }


}
