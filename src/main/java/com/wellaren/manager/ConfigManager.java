/*
 * Reads the raw config resource into Properties once, copies the two colour settings into the
 * public, mutable Config, and serves per-module forum URLs from the rest.
 */
package com.wellaren.manager;

import android.content.Context;

import com.topographietgeniecivil.website.R;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from res/raw/config.properties.
 */
public class ConfigManager {
	public final Config config = new Config();
	private final Properties settings = new Properties();

	public ConfigManager(Context context) {
		try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
			settings.load(in);
		} catch (IOException e) {
			// A read failure is only logged; the settings stay empty, so the colours and URLs come
			// back null.
			ErrorLogger.log(e);
		}
		config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
	}

	/**
	 * The URL of the module's forum, from its ForumUrl<module id> setting.
	 */
	public String getForumUrl(long moduleId) {
		// For example, module 0 reads the key ForumUrl0; ForumRepository appends the action name
		// to this value.
		return settings.getProperty("ForumUrl" + moduleId);
	}

	public static class Config {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
