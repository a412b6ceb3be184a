/*
 * Declares a playlist service interface that has no methods or constants.
 */
package com.jalrevik.control.api.common.services;

public interface PlaylistService {
}
