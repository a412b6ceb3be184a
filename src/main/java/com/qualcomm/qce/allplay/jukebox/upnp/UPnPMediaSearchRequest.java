/*
 * Carries a UPnP browse or search request. It holds a query string plus title, group-by, sort-by,
 * start and count, all in fields inherited from AbsSearchRequest. Instances travel as Parcelables:
 * CREATOR feeds the private Parcel constructor, which reads the fields back in the exact order
 * writeToParcel wrote them. newInstance gives a field-by-field copy. equals and hashCode both use
 * the same six values, so two requests with the same query, labels and paging compare as equal.
 */
package com.qualcomm.qce.allplay.jukebox.upnp;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.qce.allplay.jukebox.model.AbsSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.MediaSearchRequest;

public class UPnPMediaSearchRequest extends AbsSearchRequest {
    /** Used for the (un)parceling. */
    public static final Parcelable.Creator<UPnPMediaSearchRequest> CREATOR = new Parcelable.Creator<UPnPMediaSearchRequest>() {
        @Override
        public UPnPMediaSearchRequest createFromParcel (Parcel in) {
            return new UPnPMediaSearchRequest(in);
        }

        @Override
        public UPnPMediaSearchRequest[] newArray (int size) {
            return new UPnPMediaSearchRequest[size];
        }
    };

    private static final long serialVersionUID = 8250959712285668431L;

    /**
     * Create a default instance.
     */
    public UPnPMediaSearchRequest() {
        // This block intentionally left blank.
    }

    /**
     * Create an instance using the contents of the specified object.
     *
     * @param src
     *
     * @return New instance that has been initialized to the values contained in <a>src</a>.
     */
    public static UPnPMediaSearchRequest newInstance(UPnPMediaSearchRequest src) {
        final UPnPMediaSearchRequest ret;
        ret = new UPnPMediaSearchRequest();
        // A null src yields a default instance rather than an exception; otherwise each non-null
        // string is copied into a new String, and start and count are copied as they are.
        if (src != null) {
            if (src.mQ != null) {
                ret.mQ = new String(src.mQ);
            }
            if (src.mGroupBy != null) {
                ret.mGroupBy = new String(src.mGroupBy);
            }
            if (src.mSortBy != null) {
                ret.mSortBy = new String(src.mSortBy);
            }
            ret.mStart = src.mStart;
            ret.mCount = src.mCount;
            if (src.mTitle != null) {
                ret.mTitle = new String(src.mTitle);
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;

        ret = false;
        // Only a MediaSearchRequest can be equal, and null fails the instanceof test, so it gives
        // false. Each string matches when both sides are null or both are equal, and start and
        // count must match exactly.
        if (o instanceof MediaSearchRequest) {
            if (this == o) {
                ret = true;
            }
            else {
                MediaSearchRequest rhs;

                rhs = (MediaSearchRequest)o;
                if (((this.mTitle == null) && (rhs.getTitle() == null)) || ((this.mTitle != null) && this.mTitle.equals(rhs.getTitle()))) {
                    if (((this.mQ == null) && (rhs.getQ() == null)) || ((this.mQ != null) && this.mQ.equals(rhs.getQ()))) {
                        if (((this.mGroupBy == null) && (rhs.getGroupBy() == null)) || ((this.mGroupBy != null) && this.mGroupBy.equals(rhs.getGroupBy()))) {
                            if (((this.mSortBy == null) && (rhs.getSortBy() == null)) || ((this.mSortBy != null) && this.mSortBy.equals(rhs.getSortBy()))) {
                                if ((this.mStart == rhs.getStart()) && (this.mCount == rhs.getCount())) {
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int prime;
        int hash;

        prime = 31;
        hash = prime;
        if (this.mQ != null) {
            hash += this.mQ.hashCode();
        }
        if (this.mTitle != null) {
            hash += this.mTitle.hashCode();
        }
        if (this.mGroupBy != null) {
            hash += this.mGroupBy.hashCode();
        }
        if (this.mSortBy != null) {
            hash += this.mSortBy.hashCode();
        }
        // The four string hashes are summed onto the seed, so their order doesn't matter, and the
        // paging values are mixed in afterwards. For example, with all strings null, start 0 and
        // count 10 the result is 31 * 31 + 0 + 2 * 10 = 981. The int arithmetic wraps silently on
        // overflow.
        hash = hash * prime + this.mStart + 2 * this.mCount;
        return hash;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, q, groupBy, sortBy, start, count, and it must match the reads
        // in the private Parcel constructor. Parcel.writeString accepts null, and readString
        // returns it as null.
        dest.writeString(this.mTitle);
        dest.writeString(this.mQ);
        dest.writeString(this.mGroupBy);
        dest.writeString(this.mSortBy);
        dest.writeInt(this.mStart);
        dest.writeInt(this.mCount);
    }

    /**
     * Debugging aide.
     */
    @Override
    public String toString() {
        StringBuilder buffy;

        buffy = new StringBuilder("[");
        buffy.append("mTitle=").append(this.mTitle);
        buffy.append(",mQ=").append(this.mQ);
        buffy.append(",mGroupBy=").append(this.mGroupBy);
        buffy.append(",mSortBy=").append(this.mSortBy);
        buffy.append(",mStart=").append(this.mStart);
        buffy.append(",mCount=").append(this.mCount);
        buffy.append("]");
        return buffy.toString();
    }

    /**
     * Used for (un)parceling.
     */
    private UPnPMediaSearchRequest(Parcel in) {
        // Reads must follow writeToParcel's order exactly, or the values come back in the wrong
        // fields.
        this.mTitle = in.readString();
        this.mQ = in.readString();
        this.mGroupBy = in.readString();
        this.mSortBy = in.readString();
        this.mStart = in.readInt();
        this.mCount = in.readInt();
    }
}
