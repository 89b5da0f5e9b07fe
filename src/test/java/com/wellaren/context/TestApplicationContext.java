/*
 * Test-mode SoLoader has to be set before super.onCreate, which calls Fresco.initialize.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** Robolectric's application: Fresco's SoLoader wants a native library folder that Robolectric lacks. */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
