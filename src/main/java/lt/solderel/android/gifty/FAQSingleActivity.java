/*
 * Shows one FAQ question and its answer, both passed in as intent extras, and adds a BackFragment
 * and an up button in the action bar. Without both extras the screen closes at once.
 */
package lt.solderel.android.gifty;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

public class FAQSingleActivity extends LocalizationActivity {

	public static final String EXTRA_QUESTION = "question";
	public static final String EXTRA_ANSWER = "answer";

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setLogo(R.drawable.ic_gifty_logo_white);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Looking the fragment up by tag first keeps a recreated activity from adding a second
		// copy.
		Fragment frag = fm.findFragmentByTag("menu");

		if (frag == null) {
			frag = new BackFragment();
			ft.add(frag, "menu");
		}

		ft.commit();

		Intent intent = getIntent();
		// Both extras are required; if either is missing, the activity finishes with a fade and
		// never sets a layout.
		if (intent.hasExtra(FAQSingleActivity.EXTRA_ANSWER) && intent.hasExtra(FAQSingleActivity.EXTRA_QUESTION)) {
			String question = intent.getStringExtra(FAQSingleActivity.EXTRA_QUESTION);
			String answer = intent.getStringExtra(FAQSingleActivity.EXTRA_ANSWER);

			setContentView(R.layout.faq_single);

			((TextView) findViewById(R.id.question)).setText(question);
			((TextView) findViewById(R.id.answer)).setText(answer);
		} else {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			return;
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up button closes the screen with the same fade used elsewhere; every item, handled
		// or not, reports true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
	
		}

		return true;
	}

	public GiftyApplication getApp() {
		return (GiftyApplication) getApplication();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplying the stored language keeps the app's chosen locale after a configuration
		// change.
		getApp().setLanguage(getApp().getLanguage());
	}


}
