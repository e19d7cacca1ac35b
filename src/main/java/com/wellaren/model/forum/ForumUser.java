/*
 * The signed-in user as read from the login answer; avatarUrl may be null.
 */
package com.wellaren.model.forum;

public class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}
