/*
 * Mutable per-module state that ForumRepository creates on first use and fills from the server's
 * answers. Each flag check needs the config to be loaded and the value to be exactly "1", so null,
 * "0" and "true" all read as off.
 */
package com.wellaren.model.forum;

/**
 * One module's forum: its config, the signed-in user and the server's session cookie (connection), each null until
 * loaded.
 */
public class ForumSession {
	public long moduleId;
	public ForumConfig config;
	public ForumUser user;
	public String connection;

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isPeopleHidden() {
		return config != null && "1".equals(config.peopleHidden);
	}
}
