/*
 * Drives the app through a scripted run and logs what each screen shows. The screens form a stack:
 * an activity started by a step is pushed, and a finished one is popped. When a screen is popped,
 * its result code goes back to the screen below. act() turns one step into a back press, a dialog
 * tap, typing, a screen tap or a menu pick. show() prints the screen's title, its visible menu
 * items, its texts, any showing dialog and the latest toast.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start under Robolectric, its host here: MainActivity with the forum stand-in of stubs/ at the address in
 * the app's settings. Prints each screen once its load is done, after each of the steps given in -Dsteps, separated
 * by ";": a text to tap (a row, a button, a dialog's button or a menu item), "hint=text" to type into a field or the
 * search item, or "back".
 */
public class Start extends ForumTest {
	@Test
	public void start() throws Exception {
		startForum();
		// The top of the stack is the screen that steps act on and that show() prints.
		Deque<Activity> screens = new ArrayDeque<>();
		screens.push(main());
		show(screens.peek());
		// With no property the split gives one empty step, which is skipped below; "a;;b" likewise
		// runs only "a" and "b".
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			act(screens.peek(), step.trim());
			settle();
			// Robolectric records a started activity instead of running it, and this call removes
			// the intent from that record. Only one new screen is taken per step, and the same
			// intent is never pushed twice.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				screens.push(open(next));
			}
			// The size check keeps the first screen on the stack even after "back" finishes it, so
			// there is always a screen to print.
			if (screens.peek().isFinishing() && screens.size() > 1) {
				Activity done = screens.pop();
				// The result code goes to the screen below only if that screen recorded a
				// start-for-result, and it is sent with no data intent.
				ShadowActivity.IntentForResult request = shadowOf(screens.peek()).getNextStartedActivityForResult();
				if (request != null) {
					shadowOf(screens.peek()).receiveResult(request.intent, shadowOf(done).getResultCode(), null);
					// Settles again so that work triggered by onActivityResult has finished before
					// the screen is printed.
					settle();
				}
			}
			show(screens.peek());
		}
	}

	/**
	 * The branch order matters. "back" wins even over a showing dialog. While a dialog shows,
	 * every other step is tapped as text in it, even "hint=text". A typed step tries a field with
	 * that hint first, then a search item with that title. A plain step tries a tap on the screen,
	 * then a menu item; item() throws when neither matches.
	 */
	private static void act(Activity screen, String step) {
		// The latest dialog may already be dismissed, hence the isShowing() checks here and in
		// show().
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Menu menu = menu(screen);
		// The limit of 2 keeps later "=" signs in the text: "q=a=b" types "a=b" into the field
		// with hint "q".
		String[] typed = step.split("=", 2);
		if (step.equals("back")) {
			screen.finish();
		} else if (dialog != null && dialog.isShowing()) {
			tap(dialog.getWindow().getDecorView(), step);
		} else if (typed.length == 2 && !type(screen.findViewById(android.R.id.content), typed[0], typed[1])) {
			((SearchView) item(menu, typed[0]).getActionView()).setQuery(typed[1], true);
		} else if (typed.length == 1 && !tap(screen, step)) {
			screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(menu, step));
		}
	}

	/**
	 * Returns the first visible item whose title matches exactly. A null title compares as "null",
	 * and hidden items never match.
	 */
	private static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		throw new IllegalArgumentException("Nothing on the screen shows " + title);
	}

	private static void show(Activity screen) {
		Menu menu = menu(screen);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			// Hidden items print nothing, so two visible items titled A and B give a header like
			// "== Title == [A] [B]".
			items.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
		}
		System.out.println("== " + screen.getTitle() + " ==" + items);
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			// "[Yes] [No]" is fixed text here, not read from the dialog's buttons.
			System.out.println("  dialog: " + shadowOf(dialog).getMessage() + " [Yes] [No]");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// Resetting makes each toast print once, not again after every later step.
			ShadowToast.reset();
		}
	}
}
