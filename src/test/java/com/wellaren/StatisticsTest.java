package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.topographietgeniecivil.website.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class StatisticsTest extends ForumTest {
	/**
	 * Opens the screen directly for module 0, skipping the tap on the main screen.
	 */
	private Activity statistics() throws Exception {
		return open(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 0L));
	}

	@Test
	public void statisticsRowShowsTheServersCounts() throws Exception {
		// Two threads give "2", and their posts sum to 1000000000000000012. The row shows that
		// number grouped and cut short, and a tap toasts it in full. The app's single guest
		// session accounts for "1" online and "1" guest.
		startForum("threads=12, 1000000000000000000");
		tap(main(), "Statistics");
		Activity statistics = open(started(ForumStatisticsActivity.class));
		assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "1,000,000,000,000,0...", "Members", "3",
				"Active members", "2", "Online", "1", "Guests online", "1"), texts(statistics));
		tap(statistics, "Posts");
		assertEquals("1,000,000,000,000,000,012", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statisticTheServerDoesNotSendHasNoRow() throws Exception {
		// An empty value lists nothing, so the server leaves activeMembers out of its answer and
		// the screen shows no row for it.
		startForum("activeMembers=");
		assertFalse(texts(statistics()).contains("Active members"));
	}

	@Test
	public void statisticsClosedToGuestsShowTheEmptyViewAndTheMessage() throws Exception {
		// With "0" and only a guest session, the server answers with a failure. The screen then
		// shows just its empty view and toasts the server's message.
		startForum("statisticsForGuests=0");
		assertEquals(Arrays.asList("No statistics"), texts(statistics()));
		assertEquals("Statistics are open to members only.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsButNotWhileALoadRuns() throws Exception {
		startForum();
		Activity statistics = statistics();
		// Properties keeps the last value of a repeated key, and the server rereads the file on
		// every request, so the next load counts four members.
		Files.write(data, "members=1 alice wonderland, 2 bob builder, 3 carol levels, 4 dave diver\n".getBytes(),
				StandardOpenOption.APPEND);
		refreshTwice(statistics);
		settle();
		// Each value follows its label in texts(), so the entry after "Members" is the count.
		assertEquals("4", texts(statistics).get(texts(statistics).indexOf("Members") + 1));
	}

	@Test
	public void refreshIconContrastsWithTheBar() throws Exception {
		startForum();
		// A light bar colour expects the black icon and a dark one expects the white icon, both
		// checked on the same open screen.
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		Activity statistics = statistics();
		AccountScreenTest.assertIcon(R.drawable.ic_refresh_black_24dp, menu(statistics), R.id.menu_refresh);
		app.configManager.config.ActionBarBgColor = "#3F51B5";
		AccountScreenTest.assertIcon(R.drawable.ic_refresh_white_24dp, menu(statistics), R.id.menu_refresh);
	}
}
