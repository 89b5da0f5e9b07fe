/*
 * Shows the statistics fragment below an action bar in the theme's colour, and hands it the
 * launching intent's extras, such as ARG_MODULE_ID, as its arguments.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen; the intent's extras are the fragment's arguments. */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
                ((ApplicationContext) getApplication()).themeManager.theme.ActionBarBgColor)));
        // On recreation the fragment manager restores the fragment itself; adding another here
        // would put two fragments over each other.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
