/*
 * Sets SoLoader to test mode before the app's own startup in super.onCreate().
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: Fresco's SoLoader loads no native libraries there.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
