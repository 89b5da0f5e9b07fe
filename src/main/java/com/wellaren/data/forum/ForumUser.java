/*
 * The signed-in user; avatarUrl is null when the forum sends none.
 */
package com.wellaren.data.forum;

public class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
