/*
 * Lists the predefined player names from a string array resource and reports the tapped one to the
 * inherited onboarding listener, with the first row asking for a custom name instead. The adapter
 * is built in onAttach, which runs before onCreateView fills it.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.adapter.NameDataAdapter;

public class ChooseNameFragment extends OnboardeeFragment implements AdapterView.OnItemClickListener {

    private final static String TAG = "ChooseNameFragment";
    private NameDataAdapter mAdapter;
    private ListView mListView;
    private String[] mNameList;

    public static Fragment newInstance() {

        ChooseNameFragment fragment = new ChooseNameFragment();
        
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_choose_name, container, false);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text);
        mTitleTextView.setText(R.string.choose_name_title);
        mListView = (ListView) view.findViewById(R.id.choose_name_listview);
        mNameList = getResources().getStringArray(R.array.predefined_player_names_array);

        // Relies on onAttach having already created the adapter.
        mAdapter.setData(mNameList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        String name = mNameList[index];
        // Index 0 is handled as the custom-name entry, so its array text is read but not used.
        if (index != 0) {
            mListener.setDisplayName(name);
        } else {
            mListener.setCustomDisplayName();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Created here with the activity as its context so that it exists before onCreateView
        // calls setData.
        mAdapter = new NameDataAdapter(activity);

    }
}
