/*
 * Joins Serializable and Parcelable so a model can travel either way; LoadDataResult uses the
 * Serializable side.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcelable;

import java.io.Serializable;

public interface IContentModel extends Serializable, Parcelable {
}
