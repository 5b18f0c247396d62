/*
 * Builds resource bundles from .properties files read through a UTF-8 reader, replacing how
 * ResourceBundle creates each candidate bundle. On reload it opens the resource through a
 * URLConnection with caching switched off; otherwise it uses the class loader's stream.
 */
package com.lf.javainfo.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class UTF8Control extends ResourceBundle.Control {
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException {
        // The format argument is ignored, so each candidate is looked up only as a .properties
        // resource.
        String bundleName = toBundleName(baseName, locale);
        String resourceName = toResourceName(bundleName, "properties");
        PropertyResourceBundle bundle = null;
        InputStream stream = null;
        if (reload) {
            URL url = loader.getResource(resourceName);
            if (url != null) {
                URLConnection connection = url.openConnection();
                if (connection != null) {
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } else {
            stream = loader.getResourceAsStream(resourceName);
        }
        // A missing resource yields null, which lets ResourceBundle go on to its fallback
        // candidates.
        if (stream != null) {
            try {
                bundle = new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
            } finally {
                // Closed even when parsing throws.
                stream.close();
            }
        }
        return bundle;
    }
}
