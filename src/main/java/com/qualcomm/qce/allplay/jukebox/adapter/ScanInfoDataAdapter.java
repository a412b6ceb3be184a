/*
 * Shows Wi-Fi scan results in a list, one row per ScanInfo, inflated from list_scaninfo or reused.
 * Each row gets the network SSID and a security label. A null list acts as an empty one: getCount
 * returns 0, so getView is never asked for a row. The label is hidden for the row whose SSID
 * matches the credential_other_network string. An OPEN network shows the text "OPEN", and any
 * other auth type shows its enum name.
 */
package com.qualcomm.qce.allplay.jukebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.jukebox.R;

import java.util.List;

public class ScanInfoDataAdapter extends BaseAdapter {
	
    private final List<ScanInfo> mScanInfoList;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public ScanInfoDataAdapter(Context context, List<ScanInfo> list) {
        this.mScanInfoList = list;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows instead of failing.
        return mScanInfoList != null ? mScanInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mScanInfoList != null ? mScanInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ScanInfo scan = null;
    	if(mScanInfoList != null) {
    		scan = mScanInfoList.get(position); 
    	}
        
        //Inflate the view is necessary
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.list_scaninfo, parent, false);
        }

        // Set SSID
        final TextView ssid = (TextView) convertView.findViewById(R.id.ssid_name);
        if(ssid != null) {
            // scan is non-null here, because a null list gives a count of 0 and getView is then
            // never called.
            ssid.setText(scan.SSID);
        }

        // Set authType
        final TextView authType = (TextView) convertView.findViewById(R.id.security_type);
        if(authType != null) {
            // The entry whose SSID equals the credential_other_network string gets no security
            // label; the check comes before the auth type is read.
            if (scan.SSID.equals(mContext.getString(R.string.credential_other_network))) {
            	authType.setVisibility(View.GONE);
            }
            else if ( scan.authType == ScanInfo.AuthType.OPEN) {
            	authType.setVisibility(View.VISIBLE);
            	authType.setText("OPEN");
            }
            else {
            	authType.setVisibility(View.VISIBLE);
            	// Any auth type other than OPEN shows its toString() value, which for an enum is
            	// the constant name unless the enum overrides it.
            	authType.setText(scan.authType.toString());
            }
        }

        return convertView;
    }
    
}
