/*
 * Shows a list of FAQ questions and opens the chosen one's question and answer in
 * FAQSingleActivity. onCreate starts an FAQHttpTask bound to this activity and shows an adapter
 * holding only the heading row; onFetched later swaps in an adapter built from the received array.
 * The options menu builds an overflow submenu whose id the menu key handler reuses, and the back
 * key returns to GiftyActivity instead of the previous screen.
 */
package lt.solderel.android.gifty;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import lt.solderel.android.gifty.entities.FAQ;
import lt.solderel.android.gifty.ganalytics.GiftyAnalytics;
import lt.solderel.android.gifty.http.FAQHttpTask;

public class FAQActivity extends GiftyBaseActivity {

	private FAQAdapter adapter;
	private ListView list;
	private Menu menuMain;

	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize supports for languages
		getApp().setLanguage(getApp().getLanguage());

		// must be called *before* setContentView
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.faq);
		this.list = findViewById(R.id.flist);

		// The task is handed this activity, and the list shows no questions until onFetched
		// supplies them.
		FAQHttpTask task = new FAQHttpTask(this);
		task.execute();

		this.adapter = new FAQAdapter(this, new FAQ[] {});

		// A drawable with colour 0 has zero alpha, so the default press highlight is hidden.
		this.list.setSelector(new ColorDrawable(0));
		this.list.setAdapter(adapter);

		this.list.setOnItemClickListener((adapter, view, position, id) -> {
			// Row 0 is the heading the adapter prepends and carries no FAQ tag, so only rows from
			// 1 up open a question; for example, row 2 shows the second fetched FAQ.
			if (position > 0) {
				FAQ faq = (FAQ) view.getTag();
				Intent intent = new Intent(FAQActivity.this, FAQSingleActivity.class);
				intent.putExtra(FAQSingleActivity.EXTRA_QUESTION, faq.getQuestion());
				intent.putExtra(FAQSingleActivity.EXTRA_ANSWER, faq.getAnswer());
				GiftyAnalytics.getInstance(FAQActivity.this).sendView(FAQActivity.this, "FAQ Question: "+ faq.getQuestion());
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		});

	}

	public void onFetched(FAQ[] faqs) {
		// A null array is treated as empty, which leaves only the heading row.
		if (faqs == null)
			faqs = new FAQ[] {};

		this.adapter = new FAQAdapter(FAQActivity.this, faqs);
		// The old adapter is detached before the new one, built with the heading prepended, is
		// attached.
		this.list.setAdapter(null);
		this.list.setAdapter(adapter);
	}

	public GiftyApplication getApp() {
		return (GiftyApplication) getApplication();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getApp().setLanguage(getApp().getLanguage());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.ic_gifty_logo_white);
			actionBar.setDisplayUseLogoEnabled(true);
		}

		// The id is looked up again by the menu key handler in onKeyUp.
		SubMenu fileMenu = menu.addSubMenu(Menu.NONE, GiftyActivity.OVERFLOW_MENU_ID, Menu.NONE, "");
		fileMenu.setIcon(R.drawable.ic_action_overflow);
		Context c = getApplicationContext();

		fileMenu.add(Menu.NONE, R.id.menu_item_settings, 1, c.getString(R.string.menu_settings));
		fileMenu.add(Menu.NONE, R.id.menu_item_faq, 2, c.getString(R.string.menu_faq));

		fileMenu.add(Menu.NONE, R.id.menu_item_news, 3, c.getString(R.string.NewsHeading));

		fileMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		this.menuMain = menu;

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The back key closes this screen and opens GiftyActivity in a new task rather
				// than relying on the back stack.
				finish();
				Intent goBack = new Intent(this, GiftyActivity.class);
				goBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goBack);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Nothing opens until onCreateOptionsMenu has stored the menu, but the key is
				// consumed either way.
				if (this.menuMain != null)
					if (this.menuMain.findItem(GiftyActivity.OVERFLOW_MENU_ID) != null)
						this.menuMain.performIdentifierAction(GiftyActivity.OVERFLOW_MENU_ID, 0);
				return true;
			}
		}
		// Other keys fall through as unhandled.
		return false;
	}

}
