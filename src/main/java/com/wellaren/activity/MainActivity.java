/*
 * Hosts the forum account screen for the module id taken from its intent, with the action bar
 * coloured from the app settings. When the sign-in screen returns RESULT_OK, or when
 * refreshNavigation is called directly, it rebuilds the options menu and forwards request code 111
 * to the hosted fragment so the account screen reloads.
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

public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
				((ApplicationContext) getApplication()).configManager.config.ActionBarBgColor)));
		// Only on first creation: after a recreation the fragment manager restores the fragment
		// itself, and adding another would stack two account screens.
		if (savedInstanceState == null) {
			Fragment fragment = new ForumAccountFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3 is the account screen's sign-in request
		if (requestCode == 3 && resultCode == RESULT_OK) {
			refreshNavigation();
		}
	}

	/**
	 * Rebuilds the options menu and has the account screen reload, so both follow the sign-in state.
	 */
	public void refreshNavigation() {
		supportInvalidateOptionsMenu();
		getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
	}
}
