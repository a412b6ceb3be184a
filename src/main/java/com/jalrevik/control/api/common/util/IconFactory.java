/*
 * Converts OSGi UPnP icon descriptions into the API's Icon objects, one for one and in the same
 * order. Width, height, depth, size and MIME type are copied through the UPnPIcon interface. The
 * URL has no getter there, so it is read by reflection, and only from icons whose runtime class is
 * the one named in JALREVIK_ICON_IMPL_CLASS.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;
import com.jalrevik.control.api.common.type.Icon;
import com.jalrevik.control.api.common.type.TypeFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.osgi.service.upnp.UPnPIcon;

public class IconFactory {
	
	private static final String JALREVIK_ICON_IMPL_CLASS = "com.jalrevik.upnp.impl.UPnPIconImpl";
	private static final String JALREVIK_ICON_URL_METHOD = "getURL";
	
	static Icon[] getIcons(UPnPIcon[] upnpIcons) {
		List<Icon> icons = new ArrayList<Icon>();
		
		// A null array yields an empty result rather than null.
		if (upnpIcons != null) {
			for (UPnPIcon upnpIcon : upnpIcons) {
				Icon icon = (Icon)TypeFactory.getInstance(Icon.class);
				
				icon.setDepth(upnpIcon.getDepth());
				icon.setHeight(upnpIcon.getHeight());
				icon.setWidth(upnpIcon.getWidth());
				icon.setSize(upnpIcon.getSize());
				icon.setMimeType(upnpIcon.getMimeType());

				// An exact class-name match means subclasses get no URL. A reflection failure is
				// logged and the icon is still added without one.
				if (upnpIcon.getClass().getName().equals(JALREVIK_ICON_IMPL_CLASS)) {
					try {
						Method getUrl = upnpIcon.getClass().getMethod(JALREVIK_ICON_URL_METHOD);
						if (getUrl != null) {
							String url = (String)getUrl.invoke(upnpIcon);
						
							if (url != null) {
								icon.setURL(url);
							}
						}
					} catch (Exception e) {
						LogUtil.logError(ResourceHandler.getLog(), "Error creating icon for " + upnpIcon, e);
					}
				}				
				icons.add(icon);
			}
		}				
		
		return icons.toArray(new Icon[0]);
	}

}
