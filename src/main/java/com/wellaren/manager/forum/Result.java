/*
 * Generic outcome of a forum call: the success flag, the server's message, and data filled in only
 * on success.
 */
package com.wellaren.manager.forum;

public class Result<T> {
	public boolean success;
	public T data;
	public String message;
}
