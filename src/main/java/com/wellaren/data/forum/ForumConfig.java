/*
 * A field is null when the forum's config answer leaves that key out.
 */
package com.wellaren.data.forum;

/** The forum's settings, each "1" (on) or "0" (off). */
public class ForumConfig {
    public String registrationEnabled;
    public String guestMemberListEnabled;
    public String guestSearchEnabled;
    public String restricted;
    public String messagesEnabled;
    public String conversationsEnabled;
}
