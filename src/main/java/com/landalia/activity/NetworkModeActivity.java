/*
 * Shows the connection methods from a string array as a single-choice list, checks the one at the
 * position given by the intent's connectType extra, and closes on the back button. Nothing here
 * reads the user's choice back; the list only displays it.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zhianjing.R;

/**
 * 配网方式：列出连接方式，标出传入的 connectType
 */
public class NetworkModeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_mode);
        ListView connectWays = (ListView) findViewById(R.id.lv_connect_way);
        connectWays.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.connect_ways)));
        connectWays.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The extra is a zero-based list position; without it, position 1, the second entry, is
        // checked.
        connectWays.setItemChecked(getIntent().getIntExtra("connectType", 1), true);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public int getPageId() {
        return 97;
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so any click here ends
        // the page.
        finish();
    }
}
