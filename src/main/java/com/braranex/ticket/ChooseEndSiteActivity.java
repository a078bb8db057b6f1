/*
 * Lets the user pick an end site from a list sorted with PinyinComparator, jumped through with a
 * side index bar and narrowed by a search box, then hands the chosen name back to the calling
 * screen. onCreate loads every site from SiteDbProvider, builds the adapter and gives both the
 * list and a floating letter overlay to the SideBar. Each edit of the search box replaces listSite
 * and the adapter, and the click handler reads the current listSite, so a position refers to the
 * list on show.
 */
package com.braranex.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ChooseEndSiteActivity extends Activity {
	private SideBar indexBar;
	private WindowManager mWindowManager;


	private TextView mDialogText;

	private SiteDbProvider sitedbHelper;
	private Context context;
	private ListView mListView;
	private List<SiteBarItem> listSite;
	private EndSiteAdpter adapter;
	private EditText txtSite_Key;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_end_site);

		context = this;
		sitedbHelper = new SiteDbProvider(context);
		mListView = (ListView) findViewById(R.id.end_site_list);
		indexBar = (SideBar) findViewById(R.id.end_sideBar);
		// Inflated with no parent because it is added straight to the window manager as a floating
		// overlay rather than to the activity layout; it starts hidden and is handed to the
		// SideBar below.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay takes neither focus nor touches, so taps and typing still reach the list and
		// search box beneath it, and the translucent format lets it sit over them.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		listSite = sitedbHelper.GetAllSite();
		Collections.sort(listSite, new PinyinComparator());
		adapter = new EndSiteAdpter(this,listSite);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					Intent intentReturn=new Intent(context,TicketSearchActivity.class);
					// The chosen name goes back under the Q_SITE_NAME key with RESULT_OK, and
					// finish closes this screen so the caller's onActivityResult receives it.
					intentReturn.putExtra("Q_SITE_NAME", listSite.get(position).getSiteName());
					setResult(Activity.RESULT_OK,intentReturn);
					finish();
				}
		});
		indexBar.setListView(mListView,adapter);
		
		
		txtSite_Key=(EditText) findViewById(R.id.txtSite_Key);
		txtSite_Key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Queries again with the whole box text on every change, then sorts, rebuilds the
				// adapter and re-binds the index bar so its jumps match the filtered list.
				listSite = sitedbHelper.GetQuerySite(txtSite_Key.getText().toString());
				Collections.sort(listSite, new PinyinComparator());
				adapter = new EndSiteAdpter(context,listSite);
				mListView.setAdapter(adapter);
				indexBar.setListView(mListView,adapter);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay was added straight to the window manager, so it goes with the screen.
		mWindowManager.removeView(mDialogText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_end_site, menu);
		return true;
	}
}
