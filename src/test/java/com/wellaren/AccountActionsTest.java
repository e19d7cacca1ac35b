/*
 * Robolectric tests of what the account screen's rows, sign-out dialog and search do, run against
 * a ForumServer started from the data file. Each test opens the screen for module 0 and taps rows
 * by their visible text. It then checks the intents started, the stored credentials, the server's
 * sessions and the rows shown afterwards, using AccountScreenTest's row lists.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.topographietgeniecivil.website.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountActionsTest extends ForumTest {
	@Test
	public void rowsOpenTheirScreens() throws Exception {
		startForum();
		MainActivity main = main();
		tap(main, "Sign in");
		started(ForumSignInActivity.class);
		// 3 is the request code MainActivity.onActivityResult reacts to, so a successful sign-in
		// reaches refreshNavigation.
		assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
		tap(main, "Sign up");
		started(ForumSignUpActivity.class);
		// Sign up is also started for a result, with its own request code, 7.
		assertEquals(7, shadowOf(main).getNextStartedActivityForResult().requestCode);
		tap(main, "People");
		started(ForumPeopleActivity.class);
		tap(main, "Statistics");
		started(ForumStatisticsActivity.class);
		// The test expects that storing credentials and then refreshing signs the screen in with
		// them, which brings up the signed-in rows tapped next.
		store("alice", "wonderland");
		main.refreshNavigation();
		settle();
		tap(main, "Messages");
		started(ForumMessageActivity.class);
		tap(main, "Conversations");
		started(ForumConversationActivity.class);
		tap(main, "Profile");
		Intent profile = started(ForumProfileActivity.class);
		// The profile intent must carry the signed-in user's name and the id 1 that the server's
		// data gives alice.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void signInScreenSignsInOrShowsTheServersMessage() throws Exception {
		startForum();
		MainActivity main = main();
		tap(main, "Sign in");
		Intent intent = started(ForumSignInActivity.class);
		Activity signIn = open(intent);
		type(signIn.findViewById(android.R.id.content), "User name", "alice");
		type(signIn.findViewById(android.R.id.content), "Password", "wrong");
		// A wrong password must toast the server's message, keep the screen open and store
		// nothing.
		tap(signIn, "Sign in");
		settle();
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		// getForum(0) returns the repository's own session for module 0, the object
		// CredentialStore keys by.
		ForumSession session = app.forumRepository.getForum(0);
		assertNull(app.credentialStore.getUserName(session));
		type(signIn.findViewById(android.R.id.content), "Password", "wonderland");
		tap(signIn, "Sign in");
		settle();
		assertTrue(signIn.isFinishing());
		assertEquals("wonderland", app.credentialStore.getPassword(session));
		// Hands the sign-in screen's result code to MainActivity as the answer to the intent it
		// started, which drives onActivityResult with request code 3.
		shadowOf(main).receiveResult(intent, shadowOf(signIn).getResultCode(), null);
		settle();
		assertEquals(AccountScreenTest.ALICE, texts(main));
	}

	@Test
	public void signOutAsksFirst() throws Exception {
		startForum();
		store("alice", "wonderland");
		MainActivity main = main();
		tap(main, "Sign out");
		// The negative button dismisses the dialog, so the rows and the server's session for alice
		// must stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(AccountScreenTest.ALICE, texts(main));
		assertTrue(forum.sessions.containsValue("alice"));
		tap(main, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(AccountScreenTest.GUEST, texts(main));
		// After confirming, the server must drop alice's session, and both the stored credentials
		// and the repository's password must be cleared.
		assertFalse(forum.sessions.containsValue("alice"));
		assertNull(app.credentialStore.getUserName(app.forumRepository.getForum(0)));
		assertNull(app.credentialStore.getPassword(app.forumRepository.getForum(0)));
		assertNull(app.forumRepository.password);
	}

	@Test
	public void signOutInAnotherHostReloadsTheScreen() throws Exception {
		startForum();
		store("alice", "wonderland");
		// A bare AppCompatActivity has no refreshNavigation, so this checks that the fragment
		// reloads by itself after signing out.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 0);
		fragment.setArguments(args);
		// commitNow attaches the fragment at once, so settle can wait for its first load.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
		tap(host, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(AccountScreenTest.GUEST, texts(host));
	}

	@Test
	public void searchShowsWhenSignedInAndOpensTheResults() throws Exception {
		startForum();
		MainActivity main = main();
		// With the data file's default flags a guest gets no search item, and signing in must show
		// it.
		assertFalse(menu(main).findItem(R.id.menu_search).isVisible());
		store("alice", "wonderland");
		main.refreshNavigation();
		settle();
		MenuItem search = menu(main).findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		((SearchView) search.getActionView()).setQuery("bridges", true);
		assertEquals("bridges", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
	}
}
