/*
 * Holds one media search query (query text, field list, grouping, sort order, paging start and
 * count, title and view) and carries it between Android components in a Parcel. newInstance makes
 * a field-by-field copy. setFieldsFromQ derives the field list from the query text and the
 * grouping. equals and hashCode let two requests with the same values count as one. writeToParcel
 * and the private Parcel constructor must keep the same field order, because the Parcel stores
 * values without names.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSearchRequest extends AbsSearchRequest {
    private static final long serialVersionUID = 4140816418658785635L;

    /**
     * Comma-separated list of result fields to request, either set directly or filled in by
     * setFieldsFromQ.
     */
    private String mFields;

    private String mView;

    public MediaSearchRequest() {
    }

    /**
     * Always returns a new request, and a null argument yields one with default values. Title,
     * query, fields, grouping, sort, start and count are copied, and each non-null string is
     * copied into a new String object.
     */
    public static MediaSearchRequest newInstance(MediaSearchRequest from) {
        MediaSearchRequest to = new MediaSearchRequest();
        if (from != null) {
            if (from.mQ != null) {
                to.mQ = new String(from.mQ);
            }
            if (from.mFields != null) {
                to.mFields = new String(from.mFields);
            }
            if (from.mGroupBy != null) {
                to.mGroupBy = new String(from.mGroupBy);
            }
            if (from.mSortBy != null) {
                to.mSortBy = new String(from.mSortBy);
            }
            to.mStart = from.mStart;
            to.mCount = from.mCount;
            if (from.mTitle != null) {
                to.mTitle = new String(from.mTitle);
            }
        }
        return to;
    }

    /**
     * Acts only when grouping is null, empty or exactly virtualPath; any other grouping leaves
     * mFields as it was. In that branch mQ must be non-null. Audio is tested before video, photo
     * and document, so a query naming both audio and video gets the audio list. A query matching
     * none of them gets the same list as audio.
     */
    public void setFieldsFromQ() {
        if (mGroupBy == null || mGroupBy.equals("") || mGroupBy.equals("virtualPath")) {
            if (mQ.contains("audio")) {
                mFields = "orbMediumId,title,mediaType,thumbnailId,rating,artist,album,duration,isDRMProtected";
            } else if (mQ.contains("video")) {
                mFields = "orbMediumId,title,mediaType,thumbnailId,rating,width,height,duration";
            } else if (mQ.contains("photo")) {
                mFields = "orbMediumId,title,mediaType,thumbnailId,rating,width,height";
            } else if (mQ.contains("document")) {
                mFields = "orbMediumId,title,mediaType,thumbnailId,rating,artist,album,duration,path.filename,path.extension,size";
            } else {
                mFields = "orbMediumId,title,mediaType,thumbnailId,rating,artist,album,duration,isDRMProtected";
            }

            // && binds tighter than ||, so this reads as sort-by-filename or group-by-virtualpath.
            // Example: query photo with sort filename ends as the photo list followed by
            // ,path.filename.
            if (mSortBy != null && mSortBy.equals("filename")
                    || mGroupBy != null && mGroupBy.toLowerCase().equals("virtualpath")) {
                mFields = mFields + ",path.filename";
            }
        }
    }

    public void setFields(String fields) {
        mFields = fields;
    }

    public String getFields() {
        return mFields;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        // Compares title, query, fields, grouping, sort, start and count; a string pair matches
        // when both are null or both are equal.
        if (other instanceof MediaSearchRequest) {
            if (this == other) {
                result = true;
            } else {
                MediaSearchRequest otherData = ((MediaSearchRequest)other);
                if ((mTitle == null && otherData.getTitle() == null ||
                        mTitle != null && mTitle.equals(otherData.getTitle())) &&
                        (mQ == null && otherData.getQ() == null || mQ != null && mQ.equals(otherData.getQ())) &&
                        (mFields == null && otherData.getFields() == null  || mFields != null && mFields.equals(otherData.getFields())) &&
                        (mGroupBy == null && otherData.getGroupBy() == null  || mGroupBy != null && mGroupBy.equals(otherData.getGroupBy())) &&
                        (mSortBy == null && otherData.getSortBy() == null  || mSortBy != null && mSortBy.equals(otherData.getSortBy())) &&
                        mStart == otherData.getStart() &&
                        mCount == otherData.getCount()){

                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 0;
        // The string hashes are summed and then mixed with start and count. Example: all strings
        // null, start 0 and count 10 give 31, then 31 * 31 + 0 + 20 = 981. Only fields that equals
        // also compares are used, so equal requests hash the same.
        result = prime + (mQ == null ? 0 : mQ.hashCode()) + (mTitle == null ? 0 : mTitle.hashCode()) + (mFields == null ? 0 : mFields.hashCode());
        result = result + (mGroupBy == null ? 0 : mGroupBy.hashCode()) + (mSortBy == null ? 0 : mSortBy.hashCode());
        result = prime * result + mStart * 1 + mCount * 2;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order must match the Parcel constructor below, with mView last.
        dest.writeString(mTitle);
        dest.writeString(mQ);
        dest.writeString(mFields);
        dest.writeString(mGroupBy);
        dest.writeString(mSortBy);
        dest.writeInt(mStart);
        dest.writeInt(mCount);
        dest.writeString(mView);
    }

    public static final Parcelable.Creator<MediaSearchRequest> CREATOR = new Parcelable.Creator<MediaSearchRequest>() {
        @Override
        public MediaSearchRequest createFromParcel(Parcel source) {
            return new MediaSearchRequest(source);
        }

        @Override
        public MediaSearchRequest[]newArray(int size) {
            return new MediaSearchRequest[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them; CREATOR calls this.
     */
    private MediaSearchRequest (Parcel in) {
        mTitle = in.readString();
        mQ = in.readString();
        mFields = in.readString();
        mGroupBy = in.readString();
        mSortBy = in.readString();
        mStart = in.readInt();
        mCount = in.readInt();
        mView = in.readString();
    }

}
