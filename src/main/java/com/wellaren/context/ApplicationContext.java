/*
 * Builds the app-wide objects once per process, in dependency order: ConfigManager first, because
 * ForumRepository reads forum URLs from it, then the credential store, then the Fresco image
 * pipeline. Screens reach these objects through the public fields by casting getApplication().
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumRepository;

public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumRepository forumRepository;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		configManager = new ConfigManager(this);
		forumRepository = new ForumRepository(configManager);
		credentialStore = new CredentialStore(this);
		// Images are kept in Java buffers rather than native memory.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
	}
}
