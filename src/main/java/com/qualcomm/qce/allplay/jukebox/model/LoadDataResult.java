/*
 * Carries the outcome of a data load: either a content model or the exception that stopped it.
 * Each is set by its own constructor, with the other left null. Both are parcelled through Java
 * serialization in a fixed order.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadDataResult implements Parcelable {
    /**
     * Null when the result was built from an exception.
     */
    private IContentModel mContentModel;

    /**
     * Null when the result was built from a content model.
     */
    private Exception mException;

    public LoadDataResult(IContentModel contentListResult) {
        mContentModel = contentListResult;
    }

    public LoadDataResult(Exception exption) {
        mException = exption;
    }

    public IContentModel getContentModel() {
        return mContentModel;
    }

    public Exception getException() {
        return mException;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values go through Serializable, which IContentModel extends and Exception
        // implements. The reader must take the model first and then the exception.
        dest.writeSerializable(mContentModel);
        dest.writeSerializable(mException);
    }

    private LoadDataResult(Parcel in) {
        mContentModel = (IContentModel) in.readSerializable();
        mException = (Exception) in.readSerializable();
    }

    public static final Parcelable.Creator<LoadDataResult> CREATOR = new Parcelable.Creator<LoadDataResult>() {
        @Override
        public LoadDataResult createFromParcel(Parcel in) {
            return new LoadDataResult(in);
        }

        @Override
        public LoadDataResult[] newArray(int size) {
            return new LoadDataResult[size];
        }
    };
}
