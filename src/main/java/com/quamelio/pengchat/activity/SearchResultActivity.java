/*
 * Shows contacts that arrive as a JSON list under "list", and passes the "number" extra to the
 * adapter as the search number. onCreate parses the extras, then setupViews configures the title
 * bar and setupListView binds the adapter and click handling. Tapping a row serializes that
 * contact with Gson and opens a detail screen chosen by the contact's version.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.adapter.UserListAdapter;
import com.quamelio.pengchat.database.PengContact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity{
	/**
	 * Filled once in onCreate. The click handler indexes into this list by row position.
	 */
	ArrayList<PengContact> results = new ArrayList<PengContact>();
	private String searchNumber;
	//搜索查询包含的结果
	private ArrayList<PengContact> filteredResults;
	
	private void setupListView(){
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new UserListAdapter(getApplicationContext(), results,
				searchNumber));
		// An adapter over filteredResults replaces the first adapter only when that list is
		// non-null and non-empty. Otherwise the rows come from results.
		if (filteredResults != null && filteredResults.size() > 0) {
			listView.setAdapter(new UserListAdapter(getApplicationContext(), filteredResults,
					searchNumber));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PengContact pengContact = results.get(position);
				// Version 0 opens SearchDetailActivity, which reads a JSON array under "list" and
				// uses its first element; any other version opens ContactDetailActivity, which reads
				// the contact's JSON under "contact_fragment_intent_data".
				if(pengContact.getVersion() == 0){
					Intent intentDetail = new Intent(getApplicationContext(), SearchDetailActivity.class);
					Gson gson = new Gson();
					// The contact is wrapped in a one-element array because the detail screen
					// reads a JSON array.
					String json = gson.toJson(new PengContact[]{pengContact});
					intentDetail.putExtra("list", json);
					startActivity(intentDetail);
				}else{
					Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
					Gson gson = new Gson();
					String json = gson.toJson(pengContact);
					intent.putExtra("contact_fragment_intent_data", json);
					intent.putExtra("contact_list_at_index", position);
					startActivity(intent);
				}
			}
		});
	}
	
	private void setupViews(){
		//标题栏
		LinearLayout titleLinearLayout = (LinearLayout) findViewById(R.id.title_bar);
		titleLinearLayout.setVisibility(View.VISIBLE);
		ImageView backImgView = (ImageView) findViewById(R.id.iv_back_btn);
		backImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		backImgView.setImageResource(R.drawable.icon_back_gray);
		
		// The back icon and the whole title bar both close the screen.
		titleLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(R.string.search_tab_searchcontacts);
		TextView rightTextView = (TextView) findViewById(R.id.tv_right_title);
		FrameLayout layout = (FrameLayout) findViewById(R.id.fm_right);
		// The right-hand area, call button and description are hidden, leaving only back and
		// title.
		layout.setVisibility(View.INVISIBLE);
		ImageView callImageView = (ImageView) findViewById(R.id.call_btn);
		callImageView.setVisibility(View.GONE);
		TextView descTextView = (TextView) findViewById(R.id.desc);
		descTextView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTranslucentStatusBar();
		setContentView(R.layout.common_contacts_listview);
	
		Intent intent = getIntent();
		String strResults = intent.getStringExtra("list");
		searchNumber = intent.getStringExtra("number");
		String searchType = intent.getStringExtra("searchType");
		
		// TypeToken keeps the generic element type, so Gson builds PengContact objects rather than
		// untyped maps.
		Type type = new TypeToken<ArrayList<PengContact>>() {}
				.getType();
		Gson gson = new Gson();
		// A missing or empty "list" extra leaves results empty, so the list shows no rows.
		if (!TextUtils.isEmpty(strResults)) {
			ArrayList<PengContact> list =  gson.fromJson(strResults, type);
			for (PengContact pengContact : list) {
				results.add(pengContact);
			}
		}
		
		// results is filled before setupListView, so the adapter is built over the parsed
		// contacts.
		setupViews();
		setupListView();
	}
	
	
}
