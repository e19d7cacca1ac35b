/*
 * Base class for the Robolectric tests. It starts a ForumServer for the module-0 forum URL from
 * the app's settings, stores credentials directly, opens activities, and drives their views by
 * visible text and hint. Tests call settle after every action that starts background work, because
 * results arrive through BackgroundTask's worker and the main looper.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.topographietgeniecivil.website.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app under Robolectric against the forum stand-in at the address of the app's settings, and what a user does on
 * its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
	/**
	 * The Application that Robolectric creates for each test, so its repository and credential
	 * store are the ones the screens use.
	 */
	protected final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	protected ForumServer forum;
	protected Path data;

	/**
	 * Starts the forum stand-in on a copy of its data file with these lines added (a later line wins).
	 */
	protected void startForum(String... lines) throws Exception {
		// A fresh temporary copy for each test, so the added lines never touch the shared data
		// file.
		data = Files.createTempFile("forum", ".properties");
		List<String> all = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/forum-data.properties")));
		all.addAll(Arrays.asList(lines));
		Files.write(data, all);
		forum = new ForumServer(app.configManager.getForumUrl(0), data);
	}

	@After
	public void stopForum() {
		forum.stop();
	}

	/**
	 * Writes straight into CredentialStore for module 0, as a successful sign-in would, without
	 * contacting the server.
	 */
	protected void store(String userName, String password) {
		app.credentialStore.setUserName(app.forumRepository.getForum(0), userName);
		app.credentialStore.setPassword(app.forumRepository.getForum(0), password);
	}

	protected static MainActivity main() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	protected static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, and settle then lets the first load finish.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * The intent of the next screen started, checked for its class and module id.
	 */
	protected Intent started(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Using -1 as the default makes a missing module id fail the check instead of passing as
		// 0.
		assertEquals(0, intent.getLongExtra("ARG_MODULE_ID", -1));
		return intent;
	}

	/**
	 * Lets what the main thread has queued, the background tasks it starts and what they post to the main thread run, then the fades end.
	 */
	public static void settle() throws InterruptedException {
		// First runs what is already queued on the main thread, which may start background tasks.
		shadowOf(Looper.getMainLooper()).idle();
		final boolean[] done = {false};
		// The worker runs tasks one at a time in order, so this empty task's onPostExecute comes
		// only after every task queued before it has finished and posted its result.
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				done[0] = true;
			}
		}.execute();
		// Idles the main looper so that posted results, this task's included, get to run; it gives
		// up after 2000 rounds of 5 ms, about 10 seconds.
		for (int i = 0; i < 2000 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Advances the main looper's clock by one second so that timed work such as fades
		// completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The options menu as the activity builds it.
	 */
	public static Menu menu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		// Asks the activity to fill a fresh menu, as the framework does when it builds the options
		// menu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/**
	 * Taps the screen's refresh item twice, the second time while the first load runs: only the first shows progress.
	 */
	protected static void refreshTwice(Activity screen) {
		View progress = screen.findViewById(R.id.progress);
		Menu menu = menu(screen);
		// The first tap must show progress; hiding it by hand reveals whether the second tap, made
		// while the load still runs, shows it again.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
		assertEquals(View.VISIBLE, progress.getVisibility());
		progress.setVisibility(View.GONE);
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
		assertEquals(View.GONE, progress.getVisibility());
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		for (View view : shown(activity.findViewById(android.R.id.content), new ArrayList<View>())) {
			// EditText is checked first because it is also a TextView, and it is reported as
			// "hint: text".
			if (view instanceof EditText) {
				texts.add(((EditText) view).getHint() + ": " + ((EditText) view).getText());
			} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * The views that show, in the order of the tree.
	 */
	private static List<View> shown(View view, List<View> views) {
		// A view that is not VISIBLE is skipped together with its whole subtree, and the list
		// comes out in pre-order.
		if (view.getVisibility() == View.VISIBLE) {
			views.add(view);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), views);
			}
		}
		return views;
	}

	/**
	 * Taps the clickable view that shows the text, or the view around it; false when nothing shows the text.
	 */
	public static boolean tap(View root, String text) {
		for (View view : shown(root, new ArrayList<View>())) {
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				// Walks up from the matching text view to the nearest clickable ancestor, since a
				// label may sit inside a clickable container.
				while (!view.isClickable()) {
					view = (View) view.getParent();
				}
				return view.performClick();
			}
		}
		return false;
	}

	public static boolean tap(Activity activity, String text) {
		return tap(activity.findViewById(android.R.id.content), text);
	}

	/**
	 * Types into the edit field with this hint.
	 */
	public static boolean type(View root, String hint, String text) {
		for (View view : shown(root, new ArrayList<View>())) {
			if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
				((EditText) view).setText(text);
				return true;
			}
		}
		return false;
	}
}
