/*
 * A playlist search request that copies, compares, hashes and parcels the inherited title, query,
 * group-by, sort-by, start and count fields. The same six fields drive newInstance, equals,
 * hashCode and the Parcel round trip.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistSearchRequest extends AbsSearchRequest {
	
	/** Use for Parcelable object **/
	public static final Parcelable.Creator<PlaylistSearchRequest> CREATOR = new Parcelable.Creator<PlaylistSearchRequest>() {
		public PlaylistSearchRequest createFromParcel(Parcel in) {
			return new PlaylistSearchRequest(in);
		}
		
		public PlaylistSearchRequest[] newArray(int size) {
			return new PlaylistSearchRequest[size];
		}
	};
	
	/** Public constructor **/
	public PlaylistSearchRequest() {
		super();
	}
	
    /** Creates a copy of the given request */
    public static PlaylistSearchRequest newInstance(PlaylistSearchRequest request) {
        // A null source yields a request with default field values.
        PlaylistSearchRequest objereRequest = new PlaylistSearchRequest();

        if (request != null) {
        	// Each non-null string is copied into a new String; null fields stay null.
        	if ( request.mQ != null ) {
        		objereRequest.mQ = new String(request.mQ);
        	}
        	if ( request.mGroupBy != null ) {
       			objereRequest.mGroupBy = new String(request.mGroupBy);
       		}
        	if ( request.mSortBy != null ) {
        		objereRequest.mSortBy = new String(request.mSortBy);
        	}
        	objereRequest.mStart = request.mStart;
        	objereRequest.mCount = request.mCount;
        	if ( request.mTitle != null ) {
        		objereRequest.mTitle = new String(request.mTitle);
        	}
        }

        return objereRequest;
    }
    
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		// instanceof makes a null argument, or any other type, compare unequal.
		if (o instanceof PlaylistSearchRequest) {
			if (this == o) {
				result = true;
			}
			else {
				// Equal only when all four strings match, with null matching null, and start and
				// count are identical.
				PlaylistSearchRequest request = (PlaylistSearchRequest) o;
				// Compare the variables
				if (((mTitle == null && request.getTitle() == null) || (mTitle != null && mTitle
						.equals(request.getTitle())))
						&& ((mQ == null && request.getQ() == null) || (mQ != null && mQ
								.equals(request.getQ())))
						&& ((mGroupBy == null && request.getGroupBy() == null) || (mGroupBy != null && mGroupBy
								.equals(request.getGroupBy())))
						&& ((mSortBy == null && request.getSortBy() == null) || (mSortBy != null && mSortBy
								.equals(request.getSortBy())))
						&& mStart == request.getStart() 
						&& mCount == request.getCount()) {
					// Shares a single result variable so that every path reaches the one return
					// below.
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// String hashes are summed, so swapping two string values gives the same hash. Because
		// equal fields always give equal hashes, this stays consistent with equals. Example: with
		// all strings null, start 0 and count 10, the hash is 31*31 = 961, plus 0, plus 20, giving
		// 981. Overflow wraps silently.
		int hashCode = 31;

		hashCode += (mQ == null ? 0 : mQ.hashCode());
		hashCode += (mTitle == null ? 0 : mTitle.hashCode());
		hashCode += (mGroupBy == null ? 0 : mGroupBy.hashCode());
		hashCode += (mSortBy == null ? 0 : mSortBy.hashCode());
		hashCode *= 31;
		hashCode += mStart * 1;
		hashCode += mCount * 2;		
		
		return hashCode;
	}
	
	/**
	 * Parcelable code
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Write the variables to the stream
		dest.writeString(mTitle);
		// The write order here must match the read order in the Parcel constructor.
		dest.writeString(mQ);
		dest.writeString(mGroupBy);
		dest.writeString(mSortBy);
		dest.writeInt(mStart);
		dest.writeInt(mCount);
	}
	
	/** Private constructor for Parcelable **/
	private PlaylistSearchRequest(Parcel in) {
		// Read the variables from the stream (The order is important so don't change it!)
		mTitle = in.readString();
		mQ = in.readString();
		mGroupBy = in.readString();
		mSortBy = in.readString();
		mStart = in.readInt();
		mCount = in.readInt();
	}
	
}
