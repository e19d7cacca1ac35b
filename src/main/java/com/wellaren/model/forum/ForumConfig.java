/*
 * Holds the config answer's flags as raw strings; a flag is null when the answer lacked it, and
 * ForumSession reads that as off.
 */
package com.wellaren.model.forum;

/**
 * The forum's flags, "1" when on.
 */
public class ForumConfig {
	public String signUpEnabled;
	public String peopleVisibleToGuests;
	public String guestSearchEnabled;
	public String messageEnabled;
	public String conversationEnabled;
	public String peopleHidden;
}
