package com.jalrevik.upnp.servlethandlers;

/**
 * HTTP status codes the handlers answer with.
 */
public class Constants
{
    /**
     * Each value is the HTTP status code itself, sent as it stands.
     */
    public static final int HTTP_CODE_200_OK = 200;
    public static final int HTTP_CODE_400_BAD_REQUEST = 400;
    public static final int HTTP_CODE_500_INTERNAL_SERVER_ERROR = 500;
}
