/*
 * Lays out a FlowLayout at a fixed width and checks child positions, line count and measured
 * height. The layout helper measures with an EXACTLY width and an UNSPECIFIED height, then lays
 * out at the measured size, so the positions come only from the wrapping rules.
 */
package com.ixdetro.view.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tag and link rows (TagBean, LinkBean, SearchActivity) rely on FlowLayout wrapping and its height. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowLayoutTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private View child(FlowLayout parent, int w, int h) {
		View v = new View(ctx);
		// Callers pass LinearLayout params; FlowLayout converts them.
		v.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		parent.addView(v);
		return v;
	}

	private void layout(FlowLayout flow, int width) {
		// An UNSPECIFIED height lets the measured height equal the content height with no parent
		// limit.
		flow.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
	}

	@Test
	public void wrapsWhenLineIsFullAndOnNewLineRequest() {
		FlowLayout flow = new FlowLayout(ctx);
		flow.setHorizontalSpacing(10);
		flow.setVerticalSpacing(5);
		flow.setPadding(2, 3, 2, 4);
		View a = child(flow, 40, 20);
		// The usable width is 100 - 2 - 2 = 96 after the side padding.
		View b = child(flow, 40, 30);   // 40 + 10 + 40 = 90 <= 96: same line
		View c = child(flow, 40, 20);   // would reach 140: wraps
		View d = child(flow, 20, 10);   // fits after c
		View e = child(flow, 20, 10);
		((FlowLayout.LayoutParams) e.getLayoutParams()).setNewLine(true);
		layout(flow, 100);

		// The first child sits at the left and top padding.
		assertEquals(2, a.getLeft());
		assertEquals(3, a.getTop());
		// 2 + 40 + 10 spacing = 52.
		assertEquals(52, b.getLeft());
		assertEquals(3, b.getTop());
		// Second line starts under the tallest child of the first (30) plus the spacing.
		assertEquals(2, c.getLeft());
		// 3 top padding + 30 + 5 spacing = 38.
		assertEquals(38, c.getTop());
		assertEquals(52, d.getLeft());
		assertEquals(38, d.getTop());
		assertEquals(2, e.getLeft());
		// 38 + 20 (the tallest child of line two) + 5 = 63.
		assertEquals(63, e.getTop());
		assertEquals(3, flow.getLines());
		// 30 + 5 + 20 + 5 + 10 of lines, plus 3 + 4 padding.
		assertEquals(77, flow.calculateViewHeight());
		// The measured height must match calculateViewHeight.
		assertEquals(77, flow.getMeasuredHeight());
	}

	@Test
	public void goneChildrenTakeNoRoomAndEmptyLayoutHasNoLines() {
		FlowLayout flow = new FlowLayout(ctx);
		layout(flow, 100);
		// An empty layout with no padding has zero lines and zero height.
		assertEquals(0, flow.getLines());
		assertEquals(0, flow.getMeasuredHeight());

		View a = child(flow, 60, 10);
		View gone = child(flow, 60, 50);
		gone.setVisibility(View.GONE);
		View b = child(flow, 30, 10);
		layout(flow, 100);
		assertEquals(1, flow.getLines());
		// b starts right after a at 60, so the gone child added no width, and a new FlowLayout has
		// no horizontal spacing.
		assertEquals(60, b.getLeft());
		// The height is 10, not 50, so the gone child's height is ignored too.
		assertEquals(10, flow.getMeasuredHeight());
		assertEquals(0, a.getLeft());
	}
}
