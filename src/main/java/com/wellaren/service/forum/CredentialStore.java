/*
 * Keeps credentials in a private SharedPreferences file keyed by module id, so module 5's user
 * name sits under "userName_5". Writes use apply(): the in-memory value changes at once, so a read
 * right after sees it, and the disk write follows later.
 */
package com.wellaren.service.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** Each module account's user name and password; storing null removes them. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored for the module.
     */
    public String getUserName(ForumAccount account) {
        return preferences.getString("userName_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        preferences.edit().putString("userName_" + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
