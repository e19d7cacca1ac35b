/*
 * Robolectric tests of the account screen's rows and theming for module 0, for a guest and for a
 * signed-in alice, under different forum flags and action-bar colours. GUEST and ALICE are the
 * expected visible texts in view-tree order, and AccountActionsTest reuses them.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.topographietgeniecivil.website.R;
import com.wellaren.activity.MainActivity;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;

import java.util.List;

public class AccountScreenTest extends ForumTest {
	static final List<String> GUEST = asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics");
	static final List<String> ALICE = asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum",
			"People", "Statistics");

	@Test
	public void guestSeesSignInSignUpAndTheForumRows() throws Exception {
		startForum();
		MainActivity main = main();
		assertEquals(GUEST, texts(main));
		// Once the first load has settled, the progress view must be gone.
		assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void storedCredentialsSignInUnderTheDarkTheme() throws Exception {
		startForum();
		store("alice", "wonderland");
		// Set after the app has started but before the screen opens, since the config object is
		// public and mutable.
		app.configManager.config.PrimaryBgColor = "DARK";
		MainActivity main = main();
		assertEquals(ALICE, texts(main));
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
		SimpleDraweeView avatar = main.findViewById(R.id.card_header_ico);
		// The avatar request must point at the module's forum URL plus avatar/alice.png.
		assertTrue(avatar.getController().toString()
				.contains("uri=" + app.configManager.getForumUrl(0) + "avatar/alice.png,"));
	}

	@Test
	public void forumFlagsTurnRowsOff() throws Exception {
		// Turns four flags off; the test then expects a signed-in user to get People even though
		// peopleVisibleToGuests is 0.
		startForum("signUpEnabled=0", "peopleVisibleToGuests=0", "messageEnabled=0", "conversationEnabled=0");
		MainActivity main = main();
		assertEquals(asList("Account", "Sign in", "Forum", "Statistics"), texts(main));
		store("alice", "wonderland");
		main.refreshNavigation();
		settle();
		assertEquals(asList("alice", "Profile", "Sign out", "Forum", "People", "Statistics"), texts(main));
	}

	@Test
	public void wrongStoredPasswordLeavesTheGuestRows() throws Exception {
		startForum();
		// A stored password that the server rejects must leave the guest rows in place.
		store("alice", "wrong");
		assertEquals(GUEST, texts(main()));
	}

	@Test
	public void refreshReloadsButNotWhileALoadRuns() throws Exception {
		startForum();
		MainActivity main = main();
		CardViewNative card = main.findViewById(R.id.card_account);
		b_2 before = card.getCard();
		refreshTwice(main);
		settle();
		// The reload must build a new card object rather than update the old one.
		assertNotSame(before, card.getCard());
		assertEquals(GUEST, texts(main));
	}

	@Test
	public void actionBarIconsContrastWithTheBarAndGuestSearchShows() throws Exception {
		startForum("guestSearchEnabled=1");
		// By getContrastColor's weights, #FFEB3B gives about 220.9, above 127.5, and the test
		// expects black icons; #3F51B5 gives about 87.0, and the test expects white ones.
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		MainActivity main = main();
		Menu menu = menu(main);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertIcon(R.drawable.ic_refresh_black_24dp, menu, R.id.menu_refresh);
		assertIcon(R.drawable.ic_search_black_24dp, menu, R.id.menu_search);
		app.configManager.config.ActionBarBgColor = "#3F51B5";
		menu = menu(main);
		assertIcon(R.drawable.ic_refresh_white_24dp, menu, R.id.menu_refresh);
		assertIcon(R.drawable.ic_search_white_24dp, menu, R.id.menu_search);
	}

	/**
	 * Compares the resource id that the item's icon drawable was created from.
	 */
	static void assertIcon(int icon, Menu menu, int item) {
		assertEquals(icon, shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId());
	}
}
