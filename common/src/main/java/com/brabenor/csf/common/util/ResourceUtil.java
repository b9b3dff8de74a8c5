/*
 * Loads properties resources through a ResourceBundle.Control subclass and caches each loaded
 * bundle by resource name in a shared concurrent map. getProperties returns the cached bundle's
 * properties unless none is cached or reload is requested; in that case it reads the resource
 * again and replaces the cache entry. The getPropertyValue overloads look one key up in the
 * resulting map. Missing resources and load failures give null rather than an exception.
 */
package com.brabenor.csf.common.util;

import com.brabenor.csf.common.support.PropertyResourceBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CSF PropertyResourceBundle Util (thread safe)
 */
public class ResourceUtil {

	private static final Logger logger = LoggerFactory.getLogger(ResourceUtil.class);

	/**
	 * Keyed only by resource name, so requests with different loaders, encodings or suffixes share
	 * one entry.
	 */
	private static final Map<String, PropertyResourceBundle> CACHE_RESOURCE_BUNDLES = new ConcurrentHashMap<String, PropertyResourceBundle>();

	protected static Map<String, PropertyResourceBundle> getCacheResourceBundles() {
		return CACHE_RESOURCE_BUNDLES;
	}

	protected static void cacheResourceBundle(String key, PropertyResourceBundle resourceBundle) {
		CACHE_RESOURCE_BUNDLES.put(key, resourceBundle);
	}

	/**
	 * Uses the cached bundle when there is one, and otherwise loads through the system class
	 * loader.
	 */
	public static Object getPropertyValue(String resourceName, String propertyKey) {
		Map<String, Object> properties = getProperties(resourceName);
		return properties == null ? null : properties.get(propertyKey);
	}

	/**
	 * Passes reload as true, so the resource is read from loader again on each call.
	 */
	public static Object getPropertyValue(String resourceName, String propertyKey, ClassLoader loader) {
		Map<String, Object> properties = getProperties(resourceName, true, loader, null, null);
		return properties == null ? null : properties.get(propertyKey);
	}

	public static Object getPropertyValue(String resourceName, String propertyKey, ClassLoader loader, boolean reload) {
		Map<String, Object> properties = getProperties(resourceName, reload, loader, null, null);
		return properties == null ? null : properties.get(propertyKey);
	}

	public static Object getPropertyValue(String resourceName, String propertyKey, ClassLoader loader,
										  boolean reload, String sourceSuffix, String encoding) {
		Map<String, Object> properties = getProperties(resourceName, reload, loader, encoding, sourceSuffix);
		return properties == null ? null : properties.get(propertyKey);
	}

	/**
	 * Defaults: no reload, the system class loader, UTF-8 and the properties suffix.
	 */
	public static Map<String, Object> getProperties(String resourceName) {
		return getProperties(resourceName, false, ClassLoader.getSystemClassLoader(), null, null);
	}

	/**
	 * Forces a reload, unlike the one-argument form.
	 */
	public static Map<String, Object> getProperties(String resourceName, ClassLoader loader) {
		return getProperties(resourceName, true, loader, null, null);
	}

	public static Map<String, Object> getProperties(String resourceName, ClassLoader loader, boolean reload) {
		return getProperties(resourceName, reload, loader, null, null);
	}

	/**
	 * A null encoding or sourceSuffix keeps the control's defaults of UTF-8 and properties. With
	 * reload false, a cached bundle is returned without reading the resource.
	 */
	public static Map<String, Object> getProperties(String resourceName, boolean reload, ClassLoader loader, String
			encoding, String sourceSuffix) {
		PropertyResourceBundle bundle = getCacheResourceBundles().get(resourceName);
		if (bundle != null && !reload) {
			return bundle.properties();
		}

		PropertyResourceControl control = new PropertyResourceControl();
		//Setting the default encoding
		control.setDefaultEncoding(encoding);
		control.setSourceSuffix(sourceSuffix);
		try {
			bundle = (PropertyResourceBundle) control.newBundle(resourceName,
					reload, loader);
			// A missing resource gives null, which the cache cannot hold.
			if (bundle == null) {
				return null;
			}
			cacheResourceBundle(resourceName, bundle);
			return bundle.properties();
		} catch (IllegalAccessException | InstantiationException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens the resource named by bundle name plus suffix and parses it through a reader in the
	 * configured encoding.
	 */
	private static class PropertyResourceControl extends ResourceBundle.Control {
		private String defaultEncoding = "UTF-8";
		private String sourceSuffix = "properties";

		public ResourceBundle newBundle(String bundleName, boolean reload, ClassLoader loader)
				throws IllegalAccessException, InstantiationException, IOException {
			// toResourceName turns dots into slashes and appends the suffix, so "conf.app" with
			// "properties" becomes "conf/app.properties".
			String resourceName = toResourceName(bundleName, getSourceSuffix());
			final ClassLoader classLoader = loader;
			final boolean reloadFlag = reload;
			InputStream stream = null;
			try {
				stream = AccessController.doPrivileged(
						new PrivilegedExceptionAction<InputStream>() {
							@Override
							public InputStream run() throws IOException {
								InputStream is = null;
								if (reloadFlag) {
									URL url = classLoader.getResource(resourceName);
									if (url != null) {
										URLConnection connection = url.openConnection();
										if (connection != null) {
											// Disable caches to get fresh data for
											// reloading.
											connection.setUseCaches(false);
											is = connection.getInputStream();
										}
									}
								} else {
									is = classLoader.getResourceAsStream(resourceName);
								}
								return is;
							}
						});
			} catch (PrivilegedActionException ex) {
				// run declares only IOException, so the wrapped checked exception is always one
				// and the cast holds.
				throw (IOException) ex.getException();
			}
			if (stream != null) {
				String encoding = getDefaultEncoding();
				if (encoding == null) {
					encoding = "UTF-8";
				}
				try {
					logger.debug("CSF PropertyResourceBundle [" + resourceName + "] loaded Success !");
					return new PropertyResourceBundle(new InputStreamReader(stream, encoding));
				} finally {
					// Runs after the bundle constructor has read the stream, closing it whether
					// parsing succeeded or failed.
					stream.close();
				}
			} else {
				// A missing resource gives null, which getProperties returns without caching.
				return null;
			}
		}

		public String getDefaultEncoding() {
			return defaultEncoding;
		}

		/**
		 * Null is ignored, so the field keeps its current value.
		 */
		public void setDefaultEncoding(String defaultEncoding) {
			if (defaultEncoding != null)
				this.defaultEncoding = defaultEncoding;
		}

		public String getSourceSuffix() {
			return sourceSuffix;
		}

		public void setSourceSuffix(String sourceSuffix) {
			if (sourceSuffix != null)
				this.sourceSuffix = sourceSuffix;
		}
	}
}
