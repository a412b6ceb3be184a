/*
 * Looks up user-facing text by key in one resource bundle, loaded when the class initialises.
 */
package com.jalrevik.upnp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.jalrevik.upnp.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        String string;
        try {
            string = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields "!key!" instead of throwing, e.g. "title" gives "!title!".
            string = '!' + key + '!';
        }
        return string;
    }
}
