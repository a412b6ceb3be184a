/*
 * Holds an icon's size, colour depth and MIME type, together with where its image bytes come from.
 * That is either a URL of its own, or another icon it wraps and republishes under an external URL
 * built from BaseDriver's URL base. getInputStream reads from the wrapped icon when there is one
 * and otherwise opens the URL; in both cases it refreshes the byte size it reports. Equality and
 * hashing use only depth, width, height and MIME type.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.osgi.service.upnp.UPnPIcon;

public class UPnPIconImpl implements UPnPIcon
{
    int depth;
    int width;
    int height;
    String mimeType;
    String url;
    URL u;
    /**
     * Byte length of the image; -1 until a stream is opened and the length is known.
     */
    int size;
    private String externalURL = null;
    /**
     * When non-null, getInputStream and the size come from this icon instead of the URL fields.
     */
    private UPnPIcon icon = null;

    public UPnPIconImpl(int depth,int width,int height,String mimeType,String url)
    {
        this.depth=depth;
        this.width=width;
        this.height=height;
        this.mimeType=mimeType;
        setIconUrl(url,null);
        this.size=-1;
    }
    public UPnPIconImpl(int depth,int width,int height,String mimeType,URL url)
    {
        this.depth=depth;
        this.width=width;
        this.height=height;
        this.mimeType=mimeType;
        setIconUrl(null,url);
        this.size=-1;
    }

    /**
     * Construct from another UPnPIcon, used when URLs are to be fixed.
     */
    public UPnPIconImpl(UPnPIcon icon, String deviceUUID) {

    	this.icon = icon;

    	// get the values that we need
    	this.depth = icon.getDepth();
    	this.width = icon.getWidth();
    	this.height = icon.getHeight();
        this.mimeType=icon.getMimeType();
        this.externalURL = BaseDriver.getURLBase()+DeviceUtils.getIconUrl(deviceUUID,icon);
    	this.size = icon.getSize();

    	// Only another UPnPIconImpl exposes its url fields; for any other wrapped icon they stay
    	// null, and getInputStream delegates to the wrapped icon instead.
    	if (icon instanceof UPnPIconImpl) {
    		setIconUrl(((UPnPIconImpl)icon).url, ((UPnPIconImpl)icon).u);
    	}
    }

    /**
     * A non-empty string takes precedence over the URL argument, and if it fails to parse the URL
     * argument is used instead. If both end up null the current fields are left unchanged;
     * otherwise url is kept as the external form of u.
     */
    public void setIconUrl(String _url,URL _u)
    {
        if (_url != null&&_url.length()>0)
        {
            try
            {
        	// keep the URL for later
        	_u=new URL(_url);
            }
            catch (MalformedURLException e)
            {
                BaseDriver.log(2,"Error parsing icon url. Url was"+_url,e);
            }
        }

        // keep the url for later
	if (_u != null)
	{
		this.u = _u;
		this.url = _u.toExternalForm();
	}
    }

    public String getExternalURL()
    {
        return this.externalURL;
    }

    public void setExternalURL(String _externalURL)
    {
        this.externalURL = _externalURL;
    }

    public int getDepth()
    {
        return depth;
    }

    public int getHeight()
    {
        return height;
    }

    public InputStream getInputStream() throws IOException
    {
    	InputStream is = null;

    	if (icon == null) {
    	// check to see if we have already set the URL
    		if (u == null && url != null)
    	{
    		try
    		{
    			u = new URL(url);
    		}
    		catch(Exception e)
    		{
    			BaseDriver.log(2,"Invalid url specified so cannot return icon inputstream. Url was: "+url,null);
    		}
    	}

    	// check again
    	if (u != null)
    	{
    		try
    		{
				URLConnection conn = u.openConnection();
				// getContentLength returns -1 when no length is sent, so size may stay unknown.
				this.size = conn.getContentLength();
				is = conn.getInputStream();
			}
    		catch(Exception e)
    		{
				// On any failure the error is logged and null is returned, so callers must check
				// the stream.
				BaseDriver.log(2,"Could not obtain icon inputstream. Url was"+u,e);
    	    	boolean isfileconnection = false;
    			if (isfileconnection)
    			{
    				is.close();
    				is = null;
    			}
			}
		}    	
    	}
    	else {
    		is = icon.getInputStream();
        	this.size = icon.getSize();
    	}
    	return is;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public int getSize()
    {
        return size;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * get the external url for the image. if it isn't set (eg. in the case of a local upnp device) then it returns the standard url.
     * @return the url
     */
    public String getURL()
    {
        return (this.externalURL == null ? url:this.externalURL);
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + depth;
        result = prime * result + height;
        result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
        result = prime * result + width;
        if(result<0)result=-result;
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UPnPIconImpl other = (UPnPIconImpl) obj;
        if (depth != other.depth)
            return false;
        if (height != other.height)
            return false;
        if (mimeType == null) {
            if (other.mimeType != null)
                return false;
        } else if (!mimeType.equals(other.mimeType))
            return false;
        if (width != other.width)
            return false;
        return true;
    }

}
