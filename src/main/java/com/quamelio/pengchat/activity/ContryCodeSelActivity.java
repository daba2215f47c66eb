/*
 * Builds a country picker from a bundled text asset: each valid line becomes a ContactItem with
 * its pinyin and one-letter sort key, and the list is sorted before anything else uses it. The
 * sorted list feeds both the section indexer and the adapter, so section counts line up with list
 * positions. A tap serializes the chosen item with Gson into the result intent and closes the
 * screen.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.adapter.ContactListAdapter2;
import com.quamelio.pengchat.custom.PinnedHeaderListView;
import com.quamelio.pengchat.custom.SectionIndexer;
import com.quamelio.pengchat.model.ContactItem;
import com.quamelio.pengchat.setting.ContactComparator;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the countries of the country_codes.txt asset ("name,+code" per line) under letter
 * headers and returns the one tapped to MobileBindActivity as contry_code_selected_return_intent
 * (ContactItem JSON).
 */
public class ContryCodeSelActivity extends BaseActivity {
    final String TAG = ContryCodeSelActivity.class.getSimpleName();

    private List<ContactItem> countries = new ArrayList<ContactItem>();

    /**
     * A read failure is only logged; items parsed before the failure are still sorted and
     * returned, and a missing asset gives an empty list.
     */
    private List<ContactItem> loadCountries() {
        List<ContactItem> items = new ArrayList<ContactItem>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("country_codes.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                // A line such as "name,+code" splits into two parts; a line with no comma, or with
                // a comma inside the name, gives another count and is skipped.
                if (parts.length == 2) {
                    ContactItem item = new ContactItem();
                    item.setCountryName(parts[0]);
                    item.setCountryCode(parts[1]);
                    item.setPinyin(PinyinUtil.toPinyin(parts[0]));
                    // "#" for a name that does not start with a letter, so it sorts last.
                    item.setSortLetter(PinyinUtil.getSortKey(parts[0]).substring(0, 1).toUpperCase());
                    items.add(item);
                }
            }
            reader.close();
        } catch (IOException e) {
            Logger.error(TAG, "loadCountries error: " + e.getMessage());
        }
        // Sorting puts equal sort letters next to each other, which buildIndexer needs to give
        // each letter only one section.
        Collections.sort(items, new ContactComparator());
        return items;
    }

    /**
     * One section per sort letter, in the order of the sorted list.
     */
    private SectionIndexer buildIndexer(List<ContactItem> items) {
        List<String> sections = new ArrayList<String>();
        List<Integer> counts = new ArrayList<Integer>();
        for (ContactItem item : items) {
            String letter = item.getSortLetter();
            // A section starts only when the letter differs from the previous item's, so sorted
            // letters A, A, B give sections [A, B].
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                counts.add(0);
            }
            // Adds one to the current section's count, so A, A, B ends with counts [2, 1].
            counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
        }
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        return new SectionIndexer(sections.toArray(new String[sections.size()]), countArray);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.contry_code_sel);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.contry_no_sel);

        countries = loadCountries();
        // The indexer and the adapter get the same sorted list, so the section counts add up to
        // the adapter's item count.
        ContactListAdapter2 adapter = new ContactListAdapter2(buildIndexer(countries), this);
        adapter.setItems(countries);
        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.listview);
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.contry_code_header, listView, false));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes countries directly, the same list that was given to the
                // adapter.
                data.putExtra("contry_code_selected_return_intent", new Gson().toJson(countries.get(position)));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
