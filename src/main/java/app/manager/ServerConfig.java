/*
 * Loads key-value pairs from a raw properties resource once, at construction, and turns keys into
 * full URLs by prefixing a base address; a read failure is only printed and leaves the properties
 * as loaded so far.
 */
package app.manager;

import android.content.Context;
import android.content.res.Resources;

import util.Logger;
import com.wabco.eicher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServerConfig {

	private final Properties properties;
	private final Resources resources;

	public ServerConfig(Context context) {
		Logger.debug("context" + context);
		this.resources = context.getResources();
		this.properties = new Properties();
		loadProperties();
	}

	private void loadProperties() {
		InputStream rawResource = resources.openRawResource(R.raw.serverconfig);
		try {
			properties.load(rawResource);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * UPLOAD_IMAGE_API gives IMAGE_BASE_URL plus its own value, BASE_URL gives the base alone, and
	 * any other key gives BASE_URL plus its value; a missing key adds the text null, and a null
	 * argument throws.
	 */
	public String getProperty(String url) {
		if (url.equals("UPLOAD_IMAGE_API"))
			return properties.getProperty("IMAGE_BASE_URL") + properties.getProperty(url);
		if (url.equals("BASE_URL"))
			return properties.getProperty("BASE_URL");
		else
			return properties.getProperty("BASE_URL") + properties.getProperty(url);
	}

}
