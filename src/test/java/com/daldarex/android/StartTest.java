package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.daldarex.android.activity.Recommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The program's start: launcher → loading screen → home with the tree's tabs and the first tab's cells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** The texts of the views with this id below root, in order. */
	static List<String> texts(View root, int id) {
		// Collects depth first, so the texts come out in view-tree order; only TextViews with the
		// given id are counted.
		List<String> out = new ArrayList<>();
		collect(root, id, out);
		return out;
	}

	/**
	 * A view is checked before its children, so a parent's text comes before those below it.
	 */
	private static void collect(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** The tab screen the home screen hosts now. */
	static Activity tab(main home) {
		// Null until the home screen's LocalActivityManager hosts a tab screen.
		return home.getLocalActivityManager().getCurrentActivity();
	}

	static GridView grid(main home) {
		// Null while no tab is hosted, so pumpUntil can poll this before the first tab exists
		// without failing.
		return tab(home) == null ? null : tab(home).findViewById(R.id.board_griview);
	}

	@Test
	public void startShowsTabsAndFirstTabCells() throws Exception {
		main home = TvHost.launch();
		// The grid fills only after the tab's data arrive, so this waits up to 30 s of real time,
		// then one more second for late cells before anything is read.
		assertTrue(TvHost.pumpUntil(() -> grid(home) != null && grid(home).getChildCount() > 0, 30000));
		TvHost.pump(1000);
		List<String> tabs = texts(home.findViewById(R.id.navigator), R.id.nav_name);
		List<String> cells = texts(grid(home), R.id.row_textview);
		System.out.println("Home tabs: " + tabs);
		System.out.println("First tab (" + tab(home).getClass().getSimpleName() + ") cells: " + cells);
		System.out.println("Screenshot: " + TvHost.screenshot(home, "home"));
		assertEquals(6, tabs.size());
		assertTrue(tab(home) instanceof Recommend);
		assertEquals(7, cells.size());
		assertEquals("每日热歌", cells.get(0));
	}
}
