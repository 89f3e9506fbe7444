/*
 * Shows the country list and filters it as the user types, then hands the chosen country to other
 * components. Each entry is split into name and code, and filter rebuilds the adapter's display
 * strings and shownCountries together, so a clicked position indexes the matching array. Choosing
 * a country broadcasts it, stores its code as the recent one and closes the page. getCountryName
 * does the reverse lookup from a numeric code.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.landalia.data.PreferencesManager;
import com.zhianjing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家和区号。列表来自 R.array.country_codes（"名称,区号"），搜索框按名称或区号过滤
 */
public class SearchListActivity extends BaseActivity {
    /**
     * Parallel to the adapter rows: entry i holds the name and code shown in row i. Filtering must
     * clear and refill both in the same order, or a click picks the wrong country.
     */
    private final List<String[]> shownCountries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView countryList = (ListView) findViewById(R.id.lv_country);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseCountry(shownCountries.get(position));
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lowercased here because filter lowercases only the names it compares
                // against, not the typed text.
                filter(s.toString().trim().toLowerCase());
            }
        });
        // An empty filter keeps every entry, since any string contains "", so the full list shows
        // when the page opens.
        filter("");
    }

    private void filter(String text) {
        shownCountries.clear();
        adapter.clear();
        for (String item : getResources().getStringArray(R.array.country_codes)) {
            String[] country = item.split(",");
            // Names match case-insensitively and codes as typed: "86" matches the entry whose code
            // is 86 and any name containing "86", while "ab" matches a name containing "Ab".
            if (country[0].toLowerCase().contains(text) || country[1].contains(text)) {
                shownCountries.add(country);
                adapter.add(country[0] + " +" + country[1]);
            }
        }
    }

    private void chooseCountry(String[] country) {
        // Receivers get the whole two-element array under "info", name first and code second.
        Intent intent = new Intent("com.zhianjing.ACTION_COUNTRY_CHOOSE");
        intent.putExtra("info", country);
        sendBroadcast(intent);
        // The stored value is the code part of the entry, for example "86" for an entry ending in
        // ",86".
        PreferencesManager.getInstance().putString(this, "gwell", "recentCode", country[1]);
        finish();
    }

    /**
     * 区号对应的国家名称，没有时为空字符串
     */
    public static String getCountryName(Context context, int code) {
        for (String item : context.getResources().getStringArray(R.array.country_codes)) {
            String[] country = item.split(",");
            // The int is turned into its decimal text, so code 86 matches only an entry whose code
            // part is exactly "86".
            if (country[1].equals(String.valueOf(code))) {
                return country[0];
            }
        }
        return "";
    }

    @Override
    public int getPageId() {
        return 96;
    }
}
