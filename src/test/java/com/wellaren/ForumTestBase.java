/*
 * Base for the forum screen tests. Before each test it starts a ForumServer configured from
 * stubs/forum/forum.txt and swaps the app's ForumDataStore for one aimed at that server; after
 * each test it stops the server. waitFor and the card helpers let tests read screens that
 * background tasks fill in.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.must.see.places.muwpuougxyzybeaqig.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.service.forum.ForumDataStore;

import forum.ForumServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the forum stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startForum() throws Exception {
        // forumUrl reads the port back from server.port() rather than assuming one.
        server = new ForumServer(0, Path.of("stubs/forum/forum.txt"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Replaced before any activity is built, so every request in the test reaches this server;
        // credentials and theme stay those of the Robolectric application.
        app.forumDataStore = new ForumDataStore(forumUrl());
    }

    @After
    public void stopForum() {
        server.stop();
    }

    protected String forumUrl() {
        // The trailing slash matters: ForumDataStore appends paths such as "config" straight onto
        // this.
        return "http://localhost:" + server.port() + "/";
    }

    /** Runs the main looper until the condition holds, while background tasks run on their threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; once it passes, the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs queued main-thread work, such as a finished task's onPostExecute; the sleep
            // then gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The texts a card shows: its header's title, then each row's label and value. */
    public static List<String> texts(View card) {
        List<String> texts = new ArrayList<String>();
        ViewGroup group = (ViewGroup) card;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Every direct child is checked for all three ids, so a row adds its label and then
            // its value, and empty texts are skipped: a header "Forum" with rows "People" and
            // "Statistics" and no values gives [Forum, People, Statistics].
            for (int id : new int[] {R.id.card_header_title, R.id.row_label, R.id.row_value}) {
                TextView text = child.findViewById(id);
                if (text != null && text.length() > 0) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    /** The row of a card whose label is the given text. */
    public static View row(View card, String label) {
        ViewGroup group = (ViewGroup) card;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(R.id.row_label);
            if (text != null && label.contentEquals(text.getText())) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + texts(card));
    }
}
