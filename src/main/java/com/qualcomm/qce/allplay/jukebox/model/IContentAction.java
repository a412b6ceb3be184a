/*
 * Marker type with no methods: an IContentModel that MediaGroup can hold through setContentAction.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public interface IContentAction extends IContentModel {
}
