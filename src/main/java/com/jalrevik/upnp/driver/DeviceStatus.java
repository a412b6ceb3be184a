/*
 * States a Device can hold; Device itself assigns TIMEOUT and NOT_SEEN.
 */
package com.jalrevik.upnp.driver;

public enum DeviceStatus
{
   ALIVE,

   DISCOVERED,

   BYEBYE,

   TIMEOUT,

   NOT_SEEN,

   DISCOVER;
}
