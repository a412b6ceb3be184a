package com.qualcomm.qce.allplay.jukebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.jukebox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists devices by display name, e.g. the speakers that are not set up yet. The list starts
 * empty.
 */
public class PlayerDataAdapter extends BaseAdapter {
	
    /**
     * Never null: setData replaces a null list with an empty one.
     */
    private List<Device> mDeviceList = new ArrayList<Device>();
    private final LayoutInflater mInflater;

    public PlayerDataAdapter(Context context) {
        // Uses the given context's inflater, so rows are inflated with that context's theme.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	return mDeviceList.size();
    }

    /**
     * Returns the Device at the position.
     */
    @Override
    public Object getItem(int position) {
    	// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
    	return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever setData replaces or reorders the list.
        return position;
    }
    
    /**
     * The list is held by reference and the list view is told to refresh; a null list counts as
     * empty.
     */
    public void setData(List<Device> list) {
    	// Later changes to the caller's list show only after another notifyDataSetChanged.
    	this.mDeviceList = list != null ? list : new ArrayList<Device>();
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Device device = mDeviceList.get(position);
        
        //Inflate the view is necessary
        if (convertView == null) {
        	// Rows are reused; the name below is set on every call so a reused row never shows the
        	// previous device.
        	convertView = mInflater.inflate(R.layout.list_item_onboardee, parent, false);
        }

        // Set Name
        final TextView textView = (TextView) convertView.findViewById(R.id.device_name);
        // A layout without device_name gives a row with no name instead of an exception.
        if(textView != null) {
        	textView.setText(device.getDisplayName());
        }

        return convertView;
    }
    
}
