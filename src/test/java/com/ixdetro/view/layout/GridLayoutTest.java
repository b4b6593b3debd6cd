/*
 * Fills a GridLayout cell by cell and checks four things: how the cell count is rounded up to
 * whole rows, cell size and position from the padded width and aspect ratio, row height without a
 * ratio, and that reset clears the grid. The layout helper measures with an EXACTLY width and an
 * UNSPECIFIED height before laying out.
 */
package com.ixdetro.view.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Home units (UnitBean.addContentItems) fill a GridLayout cell by cell and hide the spare cells. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridLayoutTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private void layout(GridLayout grid, int width) {
		grid.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
	}

	@Test
	public void cellsFillWholeRowsAndSitByIndex() {
		GridLayout grid = new GridLayout(ctx);
		// Three columns.
		grid.reset(3);
		grid.setCellAspectRatio(2f);
		// 4 cells in 3 columns need 2 rows, which gives 6 cells.
		grid.setCellCount(4);
		// Rounded up to two full rows; the spare cells are placeholders.
		assertEquals(6, grid.getCellCount());

		View[] items = new View[4];
		for (int i = 0; i < 4; i++) {
			items[i] = new View(ctx);
			// Each item replaces the placeholder at its index, which assertSame checks below.
			grid.setCellAt(items[i], i);
		}
		grid.setPadding(10, 0, 10, 0);
		layout(grid, 320);

		// (320 - 20) / 3 = 100 wide, 100 / 2 = 50 high.
		assertSame(items[3], grid.getCellAt(3));
		assertEquals(10, items[0].getLeft());
		assertEquals(100, items[0].getWidth());
		assertEquals(50, items[0].getHeight());
		// Third column: 10 + 2 × 100 = 210.
		assertEquals(210, items[2].getLeft());
		assertEquals(10, items[3].getLeft());
		// Index 3 starts the second row, one cell height (50) down.
		assertEquals(50, items[3].getTop());
		// Placeholder 4 is the second column of row two: 10 + 100 = 110.
		assertEquals(110, grid.getCellAt(4).getLeft());
		// Two rows of 50.
		assertEquals(100, grid.getMeasuredHeight());
		// The spare placeholders count as children: 4 items + 2.
		assertEquals(6, grid.getChildCount());

		// reset empties the grid for the next unit.
		grid.reset(2);
		grid.setCellCount(1);
		// 1 cell in 2 columns rounds up to 2, and a child count of 2 shows the six old children
		// were removed.
		assertEquals(2, grid.getCellCount());
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void withoutAspectRatioRowTakesTallestChild() {
		GridLayout grid = new GridLayout(ctx);
		grid.reset(2);
		grid.setCellCount(2);
		// Reports 70 high unless it is given an exact height.
		View tall = new View(ctx) {
			@Override
			protected void onMeasure(int w, int h) {
				setMeasuredDimension(MeasureSpec.getSize(w), MeasureSpec.getMode(h) == MeasureSpec.EXACTLY
						? MeasureSpec.getSize(h) : 70);
			}
		};
		grid.setCellAt(tall, 1, false);
		layout(grid, 200);
		// With no aspect ratio, the row takes its tallest child's 70, and the placeholder in cell
		// 0 is sized to match.
		assertEquals(70, grid.getMeasuredHeight());
		assertEquals(70, grid.getCellAt(0).getHeight());
		// 200 / 2 = 100, so the second column starts at 100.
		assertEquals(100, tall.getLeft());
	}
}
