package lt.solderel.android.gifty.helpers;

import android.app.Dialog;

import java.util.ArrayList;

import lt.solderel.android.gifty.entities.CountryEntity;

/**
 * Receives the country list that CountryHttpTask downloaded, with the dialog to show it in.
 */
public interface CountryTask {

    void onCountryHttpTaskCompletes(ArrayList<CountryEntity> countryEntityList, Dialog dialog);

}
