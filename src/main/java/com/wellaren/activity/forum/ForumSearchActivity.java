package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger program that the forum fragments only open; empty here. */
public class ForumSearchActivity extends AppCompatActivity {
}
