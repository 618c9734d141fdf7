/*
 * Shows the strings of the licences array resource one per row, in the platform's single-line row
 * layout; rows have no click handling.
 */
package com.ib.tocycle.view;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import res.R;

/**
 * The licence list (라이선스 목록) that the restart menu's code "3" opens through Launcher: one row
 * per outside library the app ships, with its licence.
 */
public class LicenceList extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.licences)));
    }
}
