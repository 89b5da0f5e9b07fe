package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.must.see.places.muwpuougxyzybeaqig.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticItem;
import com.wellaren.service.forum.ForumDataStore;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsFragmentTest extends ForumTestBase {

    private ForumStatisticsActivity open() throws InterruptedException {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 0L)).setup().get();
        // Loading finishes off the main thread, so poll until either the card or the empty view is
        // visible; accepting either one lets the refused case return too.
        waitFor(() -> shown(activity, R.id.card_statistics_stats) || shown(activity, R.id.empty));
        return activity;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Finds the row by its label inside the statistics card and returns its value text as
     * displayed, so a cut value comes back cut.
     */
    private static String value(Activity activity, String label) {
        View row = row(activity.findViewById(R.id.card_statistics_stats), label);
        return ((TextView) row.findViewById(R.id.row_value)).getText().toString();
    }

    private static ForumStatisticsFragment fragment(ForumStatisticsActivity activity) {
        // Assumes the activity hosts the fragment in its content container; otherwise this yields
        // null and the caller fails on first use.
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsTheForumsCountsOrTheEmptyViewWhenRefused() throws Exception {
        ForumStatisticsActivity activity = open();
        // Expected order is the card title, then one label and value pair for each row.
        assertEquals(asList("Statistics", "Total threads", "3", "Total posts", "7", "Total members", "3",
                "Active members", "2", "Total online", "1", "Guests online", "1"),
                texts(activity.findViewById(R.id.card_statistics_stats)));
        assertEquals(false, shown(activity, R.id.empty));

        // With restricted set to 1 the server answers 403 to a statistics request without a
        // session, and that response's message is what the toast shows.
        server.flags.put("restricted", "1");
        ForumStatisticsActivity refused = open();
        assertEquals(true, shown(refused, R.id.empty));
        assertEquals(false, shown(refused, R.id.card_statistics_stats));
        assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111Reload() throws Exception {
        app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
        ForumStatisticsActivity activity = open();
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals("1", value(activity, "Total online"));

        new ForumDataStore(forumUrl()).signIn("bob", "builder");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> value(activity, "Total online").equals("2"));
        // In the stub view the header and each row are direct children, so 7 means one header and
        // six rows: the double refresh replaced the rows rather than adding a second set.
        assertEquals(7, ((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).getChildCount());

        new ForumDataStore(forumUrl()).signIn("carol", "singer");
        // Request code 111 with RESULT_OK reloads like the menu refresh, and the data intent may
        // be null.
        fragment(activity).onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> value(activity, "Total online").equals("3"));
    }

    @Test
    public void longValuesAreCutAndTappingARowToastsTheWholeValue() throws Exception {
        ForumStatisticsActivity activity = open();
        // "Twenty" holds exactly 20 characters and is shown whole; "Longer" holds 21, so it is
        // shown as its first 19 characters plus "...".
        StatisticItem twenty = new StatisticItem();
        twenty.name = "Twenty";
        twenty.value = "12345678901234567890";
        StatisticItem longer = new StatisticItem();
        longer.name = "Longer";
        longer.value = "123456789012345678901";
        ForumStatisticsFragment.StatisticsCard card = fragment(activity).new StatisticsCard(activity);
        card.items = asList(twenty, longer);
        // init() fills header and children, which the stub view reads in replaceCard; without it
        // the stub's row loop meets a null list.
        card.init();
        ((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).replaceCard(card);

        assertEquals("12345678901234567890", value(activity, "Twenty"));
        assertEquals("1234567890123456789...", value(activity, "Longer"));
        row(activity.findViewById(R.id.card_statistics_stats), "Longer").performClick();
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }
}
