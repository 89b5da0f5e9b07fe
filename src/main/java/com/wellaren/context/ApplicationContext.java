/*
 * Builds the app-wide services once, when the process starts and before any screen: the theme, the
 * forum client for the forum_url setting and the credential store. Fresco is set up first so that
 * image views can load.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.must.see.places.muwpuougxyzybeaqig.R;
import com.wellaren.service.forum.CredentialStore;
import com.wellaren.service.forum.ForumDataStore;

/** The app's shared state: the theme, the forum and the stored credentials. */
public class ApplicationContext extends Application {
    /**
     * Public and non-final: screens reach these through getApplication(), and the tests replace
     * forumDataStore.
     */
    public ThemeManager themeManager;
    public ForumDataStore forumDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        themeManager = new ThemeManager(this);
        forumDataStore = new ForumDataStore(getString(R.string.forum_url));
        credentialStore = new CredentialStore(this);
    }
}
