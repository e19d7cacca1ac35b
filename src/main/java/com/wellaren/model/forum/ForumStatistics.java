/*
 * A plain holder of counts that getStatistics fills; boxed Long lets an absent count stay null.
 */
package com.wellaren.model.forum;

/**
 * Each count is null when the server did not send it.
 */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
