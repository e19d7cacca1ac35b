/*
 * Wraps a private SharedPreferences file and keys every value by the session's module id, so
 * module 0 uses user_name_0 and password_0. Reads return null when nothing is stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The forum credentials kept per module. A null value removes the stored one.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		return preferences.getString("user_name_" + session.moduleId, null);
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password_" + session.moduleId, null);
	}

	public void setUserName(ForumSession session, String userName) {
		// apply writes to disk later but updates the in-memory preferences at once, so an
		// immediate get already sees the new value.
		preferences.edit().putString("user_name_" + session.moduleId, userName).apply();
	}

	public void setPassword(ForumSession session, String password) {
		preferences.edit().putString("password_" + session.moduleId, password).apply();
	}
}
