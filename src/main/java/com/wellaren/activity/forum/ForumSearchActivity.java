package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that a row of the account screen opens; it shows its title.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
