/*
 * Search request for input modes. It can be built blank, copied with newInstance, compared by
 * value and sent through a Parcel. equals and hashCode both use the title, query, group-by,
 * sort-by, start and count. The parcel writer and the parcel constructor handle these same six
 * fields in one fixed order.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InputModeSearchRequest extends AbsSearchRequest {
	public InputModeSearchRequest() {
		
	}
	
    /**
     * Creates a new instance of {@link InputModeSearchRequest} using the data provided by the copy
     * parameter.
     * 
     * @param copy
     * The {@code InputModeSearchRequest} instance object to copy, may be null.
     * @return
     * The new request.
     */
    public static InputModeSearchRequest newInstance(InputModeSearchRequest copy) {
        InputModeSearchRequest r = new InputModeSearchRequest();
        
        // A null copy gives a blank request. Null strings stay null, and the others are copied
        // into new String objects.
        if (copy != null) {
            if (copy.mQ != null) {
                r.mQ = new String(copy.mQ);
            }
            
            if (copy.mGroupBy != null) {
                r.mGroupBy = new String(copy.mGroupBy);
            }
            
            if (copy.mSortBy != null) {
                r.mSortBy = new String(copy.mSortBy);
            }
            
            // The ints are copied even when they hold default values, so start and count always
            // match the source.
            r.mStart = copy.mStart;
            r.mCount = copy.mCount;
            
            if (copy.mTitle != null) {
                r.mTitle = new String(copy.mTitle);
            }
        }
        
        return r;
    }
	
	@Override
	public boolean equals(Object obj) {
        boolean result = false;
        
        // instanceof also rejects null and admits subclasses of InputModeSearchRequest.
        if (obj instanceof InputModeSearchRequest) {
            if (this == obj) {
                result = true;
            } else {
            	InputModeSearchRequest other = (InputModeSearchRequest) obj;
                // Each string matches when both sides are null or both are equal. Start and count
                // must match exactly.
                if ((mTitle == null && other.getTitle() == null || mTitle != null
                        && mTitle.equals(other.getTitle()))
                        && (mQ == null && other.getQ() == null || mQ != null
                                && mQ.equals(other.getQ()))
                        && (mGroupBy == null && other.getGroupBy() == null || mGroupBy != null
                                && mGroupBy.equals(other.getGroupBy()))
                        && (mSortBy == null && other.getSortBy() == null || mSortBy != null
                                && mSortBy.equals(other.getSortBy()))
                        && mStart == other.getStart() && mCount == other.getCount()) {
                    result = true;
                }
            }
        }
        
        return result;
    }
	
	@Override
	public int hashCode() {
		// Adds the four string hashes to 31, multiplies by 31, then adds start and twice count,
		// with int overflow wrapping. Example: all strings null, start 0 and count 20 give 31 * 31
		// + 40 = 1001. Requests that are equal by equals get the same hash.
		int hash = 31; 
		hash += mQ == null ? 0 : mQ.hashCode();
		hash += mTitle == null ? 0 : mTitle.hashCode();
		hash += mGroupBy == null ? 0 : mGroupBy.hashCode();
		hash += mSortBy == null ? 0 : mSortBy.hashCode();
		hash = hash * 31 + mStart * 1 + mCount * 2;
        return hash;
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
    
	@Override
    public void writeToParcel(Parcel dest, int flag) {
        // The order title, q, groupBy, sortBy, start, count must match the parcel constructor.
        // Changing one without the other scrambles the fields.
        dest.writeString(mTitle);
        dest.writeString(mQ);
        dest.writeString(mGroupBy);
        dest.writeString(mSortBy);
        dest.writeInt(mStart);
        dest.writeInt(mCount);
    }
    
    public static final Parcelable.Creator<InputModeSearchRequest> CREATOR 
                        = new Parcelable.Creator<InputModeSearchRequest>() {
        
        @Override
        public InputModeSearchRequest createFromParcel(Parcel in) {
            return new InputModeSearchRequest(in);
        }
        
        @Override
        public InputModeSearchRequest[] newArray(int size) {
            return new InputModeSearchRequest[size];
        }
    };
    
    /**
     * Reached only through CREATOR; it reads the six fields back in writeToParcel's order.
     */
    private InputModeSearchRequest(Parcel in) {
        mTitle = in.readString();
        mQ = in.readString();
        mGroupBy = in.readString();
        mSortBy = in.readString();
        mStart = in.readInt();
        mCount = in.readInt();
    }
}
