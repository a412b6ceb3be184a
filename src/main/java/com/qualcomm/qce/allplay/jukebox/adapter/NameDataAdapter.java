/*
 * Feeds a list of names to a list view, one row per array entry. Each row is inflated from
 * list_item_choose_name or reused from convertView, and the name goes into its device_name text.
 * The data_arrow image is visible only on the first row and invisible on all the others. The array
 * is supplied through setData rather than the constructor.
 */
package com.qualcomm.qce.allplay.jukebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;

public class NameDataAdapter extends BaseAdapter {
	
    /**
     * Stays null until setData is called, so setData must come before the adapter is queried,
     * because getCount reads the length directly.
     */
    private String[] mNameList;
    private final LayoutInflater mInflater;

    public NameDataAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	return mNameList.length;
    }

    @Override
    public Object getItem(int position) {
    	return mNameList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Only swaps the array; a list already showing the adapter needs notifyDataSetChanged to
     * redraw.
     */
    public void setData(String[] list) {
    	this.mNameList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	String name = mNameList[position];
        
        //Inflate the view is necessary
        if (convertView == null) {
        	// A recycled row keeps its views, so both the text and the arrow visibility are set on
        	// every call.
        	convertView = mInflater.inflate(R.layout.list_item_choose_name, parent, false);
        }

        // Set Name
        final TextView textView = (TextView) convertView.findViewById(R.id.device_name);
        if(textView != null) {
        	textView.setText(name);
        }

    	ImageView imageView = (ImageView) convertView.findViewById(R.id.data_arrow);
    	if(imageView != null) {
            // Position 0 gets VISIBLE; with three names, rows 1 and 2 get INVISIBLE, which still
            // keeps their space in the layout.
            imageView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
    	}

        return convertView;
    }
    
}
