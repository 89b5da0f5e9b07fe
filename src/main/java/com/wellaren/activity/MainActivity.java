/*
 * Hosts the forum account screen. onCreate paints the action bar from the theme, then
 * refreshNavigation puts a fresh ForumAccountFragment, carrying the intent's module id, into the
 * content area. Any RESULT_OK coming back to this activity repeats that step, so the screen
 * reloads.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the module given as ARG_MODULE_ID (0 when none is). */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color.parseColor throws IllegalArgumentException when ActionBarBgColor is not a colour
        // string it can read, so this setting must hold one.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
                ((ApplicationContext) getApplication()).themeManager.theme.ActionBarBgColor)));
        refreshNavigation();
    }

    /** Shows the account screen anew. */
    public void refreshNavigation() {
        Fragment fragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        fragment.setArguments(arguments);
        // replace, not add, so a refresh swaps out the old fragment instead of stacking a second
        // one over it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign in (3) and sign up (7) come back here; the account screen then loads the new user.
        if (resultCode == RESULT_OK) {
            refreshNavigation();
        }
    }
}
