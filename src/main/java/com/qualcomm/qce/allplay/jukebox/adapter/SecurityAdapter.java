package com.qualcomm.qce.allplay.jukebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Lists the security types a network can use, by name, for the security spinner. setData must be
 * called before the list asks for a count or a view.
 */
public class SecurityAdapter extends BaseAdapter {
	
    /**
     * Null until setData; getCount and getView throw NullPointerException then, and again after
     * setData(null).
     */
    private String[] mSecurityList;
    private final LayoutInflater mInflater;

    public SecurityAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	return mSecurityList.length;
    }

    /**
     * Returns the name of the security type, a String.
     */
    @Override
    public Object getItem(int position) {
    	// Throws ArrayIndexOutOfBoundsException for a position outside 0 to getCount() - 1.
    	return mSecurityList[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever setData replaces the array.
        return position;
    }
    
    /**
     * The array is held by reference; the list is told to refresh.
     */
    public void setData(String[] list) {
    	// Later changes to the array's elements show only after another notifyDataSetChanged.
    	this.mSecurityList = list;
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	String security = mSecurityList[position];
        
        //Inflate the view is necessary
        if (convertView == null) {
        	// Rows are reused; the name below is set on every call so a reused row never shows the
        	// old type.
        	convertView = mInflater.inflate(R.layout.list_item_security, parent, false);
        }

        // Set security type
        final TextView textView = (TextView) convertView.findViewById(R.id.security_type);
        if(textView != null) {
        	textView.setText(security);
        }

        return convertView;
    }
    
}
