/*
 * Drives the whole app once and prints what a user would read. It builds MainActivity, waits for
 * the forum card, taps Statistics, builds the statistics screen from the intent that tap produced,
 * then waits for its progress view to go.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.must.see.places.muwpuougxyzybeaqig.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric against the forum_url setting (run the forum stand-in first),
 * prints the account screen, taps its Statistics row and prints the statistics screen.
 * Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForumTestBase.waitFor(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        print(main);

        ForumTestBase.row(main.findViewById(R.id.card_forum), "Statistics").performClick();
        // Robolectric records a started activity's intent instead of launching it, so the next
        // line builds the screen from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // A GONE progress view is taken to mean the statistics have loaded.
        ForumTestBase.waitFor(() -> statistics.findViewById(R.id.progress).getVisibility() == View.GONE);
        print(statistics);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first in child order, printing only shown TextViews that have text,
     * each on its own indented line.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
