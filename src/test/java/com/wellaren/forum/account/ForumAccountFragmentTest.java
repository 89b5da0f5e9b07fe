/*
 * Tests the forum account screen end to end against the ForumServer from ForumTestBase. Each test
 * sets server flags or stored credentials, builds a host activity, waits for the background loads,
 * then reads the cards' texts, the options menu and the intents that taps start. Server flags and
 * stored credentials persist across the steps of one test, so later steps see the earlier
 * settings.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.must.see.places.muwpuougxyzybeaqig.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.ColorUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumAccountFragmentTest extends ForumTestBase {

    /**
     * Waits until the account card is visible with texts, so the returned activity's account card
     * is already filled.
     */
    private MainActivity open(long moduleId) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ARG_MODULE_ID", moduleId)).setup().get();
        waitFor(() -> !account(activity).isEmpty());
        return activity;
    }

    /** The account card's texts once it is shown, else none. */
    private static List<String> account(Activity activity) {
        View card = activity.findViewById(R.id.card_account);
        return card.getVisibility() == View.VISIBLE ? texts(card) : Collections.<String>emptyList();
    }

    private static List<String> forum(Activity activity) {
        return texts(activity.findViewById(R.id.card_forum));
    }

    private void storeCredentials(long moduleId, String userName, String password) {
        // Writes go to the same CredentialStore the screen later signs in with, under this
        // module's keys.
        ForumAccount account = app.forumDataStore.getAccount(moduleId);
        app.credentialStore.setUserName(account, userName);
        app.credentialStore.setPassword(account, password);
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    private static int labelColor(Activity activity) {
        // findViewById returns the first row_label in the hierarchy, so this samples one label as
        // the colour of them all.
        return ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor();
    }

    private Intent tap(View row, Class<?> screen, long moduleId) {
        row.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // -1 as the fallback, so a missing extra fails even when the expected module is 0.
        assertEquals(moduleId, intent.getLongExtra("ARG_MODULE_ID", -1));
        return intent;
    }

    @Test
    public void showsGuestAndMemberCardsInTheTheme() throws Exception {
        // Module 0 with nothing stored: guest rows and the light theme's #212121 labels.
        MainActivity guest = open(0);
        assertEquals(asList("Account", "Sign in", "Sign up"), account(guest));
        assertEquals(asList("Forum", "Statistics"), forum(guest));
        assertEquals(Color.parseColor("#212121"), labelColor(guest));

        storeCredentials(0, "alice", "wonderland");
        // The theme is read when the screen is built, so only the activity opened next picks up
        // DARK and its white labels.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        MainActivity member = open(0);
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), account(member));
        assertEquals(asList("Forum", "People", "Statistics"), forum(member));
        assertEquals(Color.WHITE, labelColor(member));
    }

    @Test
    public void refreshAndResult111RebuildTheCards() throws Exception {
        MainActivity first = open(0);
        MainActivity second = open(1);
        storeCredentials(0, "alice", "wonderland");
        // Two refreshes back to back; the card must still settle on one set of member rows.
        shadowOf(first).clickMenuItem(R.id.menu_refresh);
        shadowOf(first).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> account(first).contains("alice"));
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), account(first));

        // Module 1 is still shown as a guest until its screen is rebuilt with the session.
        assertEquals("Account", account(second).get(0));
        // Delivered straight to the fragment with request code 111 and RESULT_OK. The rebuilt card
        // finds the session signIn made for module 0, because ForumDataStore shares one session
        // across modules.
        second.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> account(second).contains("alice"));
    }

    /**
     * As for targets from Android 9 on, and on Android 6 and older: only an activity may start a
     * screen without a new task.
     */
    private void startScreensOnlyFromActivities() {
        app.getApplicationInfo().targetSdkVersion = 28;
    }

    @Test
    public void searchShowsOnceAllowedAndOpensTheSearchScreen() throws Exception {
        server.flags.put("guestSearchEnabled", "1");
        // Must come before the activity is built, so that every start in this test is checked.
        startScreensOnlyFromActivities();
        // Hold the card build back until the menu has been made, as on a device.
        CountDownLatch menuMade = new CountDownLatch(1);
        // Occupies the serial executor that AsyncTask.execute queues on, so no task started
        // afterwards can run until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                menuMade.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forum config has not loaded yet, so search stays hidden.
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());
        menuMade.countDown();
        // Releasing the latch lets the config load; the item then shows because the server now
        // reports guest search on.
        waitFor(() -> menuItem(activity, R.id.menu_search).isVisible());
        // The default action bar, #3F51B5, is dark.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menuItem(activity, R.id.menu_refresh).getIcon()).getCreatedFromResId());

        ((SearchView) menuItem(activity, R.id.menu_search).getActionView()).setQuery("welcome", true);
        // Submitting the query starts the search screen with the module id and the query text.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // conversationsEnabled is turned on so that the Conversations row is there to tap.
        server.flags.put("conversationsEnabled", "1");
        storeCredentials(5, "alice", "wonderland");
        startScreensOnlyFromActivities();
        MainActivity activity = open(5);
        View accountCard = activity.findViewById(R.id.card_account);
        View forumCard = activity.findViewById(R.id.card_forum);
        tap(row(accountCard, "Messages"), ForumMessageActivity.class, 5);
        tap(row(accountCard, "Conversations"), ForumConversationActivity.class, 5);
        Intent profile = tap(row(accountCard, "Profile"), ForumProfileActivity.class, 5);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // 1 is the user id the server returns for alice, passed on together with her name.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", -1));
        tap(row(forumCard, "People"), ForumPeopleActivity.class, 5);
        tap(row(forumCard, "Statistics"), ForumStatisticsActivity.class, 5);
    }

    @Test
    public void signUpAndSignInStartForResultAndSignInWithTheStoredCredentials() throws Exception {
        MainActivity main = open(0);
        row(main.findViewById(R.id.card_account), "Sign up").performClick();
        // Sign up is started for a result with request code 7, the code MainActivity's result
        // handler names.
        ShadowActivity.IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);

        // The wrong password first, then the right one, through the same form each time.
        for (String password : new String[] {"wrong", "wonderland"}) {
            row(main.findViewById(R.id.card_account), "Sign in").performClick();
            ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(3, signIn.requestCode);
            ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, signIn.intent).setup().get();
            ((EditText) form.findViewById(R.id.user_name)).setText("alice");
            ((EditText) form.findViewById(R.id.password)).setText(password);
            form.findViewById(R.id.sign_in).performClick();
            // The form finishes with RESULT_OK whatever the password; only the forum's answer
            // decides the outcome.
            assertTrue(form.isFinishing());
            // Hands the form's result to MainActivity, whose onActivityResult rebuilds the account
            // screen with the newly stored credentials.
            shadowOf(main).receiveResult(signIn.intent, shadowOf(form).getResultCode(), null);
            waitFor(() -> !account(main).isEmpty());
            // A refused sign-in leaves the guest card headed Account; the accepted one heads it
            // with the user name.
            assertEquals(password.equals("wrong") ? "Account" : "alice", account(main).get(0));
        }
    }

    @Test
    public void signOutEndsTheSessionAndForgetsTheCredentials() throws Exception {
        storeCredentials(0, "alice", "wonderland");
        MainActivity main = open(0);
        // Opening the screen with stored credentials signed in once on the server.
        assertEquals(1, server.sessions.size());
        row(main.findViewById(R.id.card_account), "Sign out").performClick();
        // Sign out asks first; only the dialog's positive button goes on with it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> account(main).contains("Sign in"));
        ForumAccount account = app.forumDataStore.getAccount(0);
        // Signing out clears both stored credentials, ends the server's session and drops the
        // store's own session.
        assertNull(app.credentialStore.getUserName(account));
        assertNull(app.credentialStore.getPassword(account));
        assertTrue(server.sessions.isEmpty());
        assertFalse(app.forumDataStore.hasSession());

        // Another host signs out too, without showing the screen anew.
        storeCredentials(0, "alice", "wonderland");
        // A plain AppCompatActivity as host, so no MainActivity result handling or refresh is
        // involved.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 0);
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, before the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> account(host).contains("alice"));
        row(host.findViewById(R.id.card_account), "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This time the test waits on the server, since this host does not rebuild the screen
        // after signing out.
        waitFor(() -> server.sessions.isEmpty());
        assertNull(app.credentialStore.getUserName(account));
    }

    @Test
    public void rowsAndSearchFollowTheForumsFlags() throws Exception {
        ForumAccount unloaded = new ForumAccount();
        // A ForumAccount with no forum and no user answers false to every check.
        assertFalse(unloaded.isSearchEnabled() || unloaded.isRestricted() || unloaded.supportsMessages()
                || unloaded.supportsConversations() || unloaded.isSignedIn());

        // Registration off drops Sign up; guests may see the member list, so People appears.
        server.flags.put("registrationEnabled", "0");
        server.flags.put("guestMemberListEnabled", "1");
        MainActivity guest = open(0);
        assertEquals(asList("Account", "Sign in"), account(guest));
        assertEquals(asList("Forum", "People", "Statistics"), forum(guest));
        // guestSearchEnabled is not set in this test, and search stays hidden.
        assertFalse(menuItem(guest, R.id.menu_search).isVisible());

        // The flags set above still hold; restricted removes People again even though guests may
        // see members.
        server.flags.put("restricted", "1");
        MainActivity restricted = open(1);
        assertEquals(asList("Account", "Sign in"), account(restricted));
        assertEquals(asList("Forum", "Statistics"), forum(restricted));
    }

    @Test
    public void contrastColorIsWhiteOnDarkAndBlackOnLight() {
        // #FFEB3B gives 0.299*255 + 0.587*235 + 0.114*59 ≈ 221, well above 128, so black; plain
        // black and white sit at the ends, 0 and 255.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.BLACK));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
    }
}
