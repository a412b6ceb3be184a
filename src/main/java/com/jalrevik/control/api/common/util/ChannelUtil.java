package com.jalrevik.control.api.common.util;

/**
 * Channel Utility class
 */
public class ChannelUtil
{
}
