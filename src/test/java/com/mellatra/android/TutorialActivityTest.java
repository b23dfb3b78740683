/*
 * Robolectric tests of the five-page tutorial. The dot indicator follows the pager, and the skip
 * label becomes done on the last page. Skipping routes to login or to the main screen, depending
 * on the stored profile flag. When opened with the settings extra, skip only closes the tutorial
 * and leaves the skip flag unset.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.Test;

import java.time.Duration;

public class TutorialActivityTest extends JobTestBase {

	@Test
	public void walkthroughHasFivePagesWithDotsAndEndsWithDone() {
		TutorialActivity tutorial = open(TutorialActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
		TextView skip = (TextView) tutorial.findViewById(R.id.tutorial_skip);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, selectedDot(tutorial));

		pager.setCurrentItem(2);
		assertEquals(2, selectedDot(tutorial));
		assertEquals(app.getString(R.string.turorial_skip), skip.getText().toString());

		pager.setCurrentItem(4);
		// Idles the main looper for half a second so that work posted by the move to the last page
		// runs before the dot and the label are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(4, selectedDot(tutorial));
		assertEquals(app.getString(R.string.turorial_done), skip.getText().toString());

		skip.performClick();
		assertTrue(prefs().getBoolean(PreferencesProvider.SKIPPED_TUTORIAL, false));
		assertEquals(LoginActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());

		// With SKIPPED_PROFILE stored as false, skip goes to the main screen instead of login.
		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, false);
		tutorial = open(TutorialActivity.class);
		click(tutorial, R.id.tutorial_skip);
		assertEquals(MainActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
	}

	@Test
	public void fromSettingsSkipOnlyCloses() {
		TutorialActivity tutorial = open(TutorialActivity.class,
				new Intent(app, TutorialActivity.class).putExtra("settings", true));
		click(tutorial, R.id.tutorial_skip);

		assertTrue(tutorial.isFinishing());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		assertFalse(prefs().getBoolean(PreferencesProvider.SKIPPED_TUTORIAL, false));
	}

	/** The index of the one dot drawn as selected. */
	private static int selectedDot(TutorialActivity tutorial) {
		// The dots are the children of the circle panel's first child, and there is one ImageView
		// per page.
		ViewGroup dots = (ViewGroup) ((ViewGroup) tutorial.findViewById(R.id.tutorial_circlepanel)).getChildAt(0);
		assertEquals(5, dots.getChildCount());
		// The result stays -1 if no dot shows the selected drawable, and the assert inside the
		// loop fails if a second dot does.
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable())
					.getCreatedFromResId() == R.drawable.tutorial_circle_indicator_selected) {
				assertEquals(-1, selected);
				selected = i;
			}
		return selected;
	}
}
