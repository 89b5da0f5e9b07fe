/*
 * Integer rather than int, so that an absent count is told apart from zero.
 */
package com.wellaren.data.forum;

/** The forum's counts; null where the forum gave none. */
public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
