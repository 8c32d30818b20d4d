/*
 * Draws a chart with an optional title, a legend, y grid lines, rotated x labels and one colored
 * set of points per series, all scaled from the protected fields. setData or a subclass fills
 * names, series and xLabels and sets the ranges, then calls invalidate so onDraw redraws from
 * those fields. onDraw works on sorted copies of each series, so the stored point order never
 * changes.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A chart of points on a grid: x runs from 0 to xSlots, y from 0 to maxY in yParts steps. Each
 * series is drawn as dots (Scatter) or dots joined in x order (Line). With setData the chart holds
 * one series whose i-th x label stands at x = i + 1. Points outside 0..xSlots are left out.
 */
public class GraphicView extends View {

	public enum ViewStyle {
		Scatter, Line
	}

	/**
	 * Series colors, reused in turn when there are more series than entries.
	 */
	private static final int[] COLORS = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047 };
	protected String title = "";
	protected String yUnit = "";
	protected final List<String> names = new ArrayList<String>();
	/**
	 * One list per series; each point is {x, y}.
	 */
	protected final List<List<double[]>> series = new ArrayList<List<double[]>>();
	/**
	 * A TreeMap keeps the labels in x order.
	 */
	protected final Map<Integer, String> xLabels = new TreeMap<Integer, String>();
	/**
	 * Top of the y axis; larger values are drawn at the top edge.
	 */
	protected int maxY = 100;
	/**
	 * Number of grid steps between 0 and maxY.
	 */
	protected int yParts = 5;
	protected int xSlots = 10;
	protected ViewStyle style = ViewStyle.Scatter;
	/**
	 * Screen density, used to convert the dp sizes in onDraw to pixels.
	 */
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicView(Context context) {
		this(context, null);
	}

	public GraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// 11 dp is the base text size that onDraw returns to after drawing the title.
		paint.setTextSize(11 * density);
	}

	public void setData(Double[] yValues, Double[] xValues, List<String> labels, int maxY, int yParts, int xSlots,
			ViewStyle style, String yUnit) {
		List<double[]> points = new ArrayList<double[]>();
		// Pairs values by index up to the shorter array and skips any pair containing a null, so
		// gaps in the data don't shift later points.
		for (int i = 0; i < Math.min(xValues.length, yValues.length); i++) {
			if (xValues[i] != null && yValues[i] != null) {
				points.add(new double[] { xValues[i], yValues[i] });
			}
		}
		series.clear();
		series.add(points);
		xLabels.clear();
		// Labels start at x = 1, leaving x = 0 unlabeled.
		for (int i = 0; labels != null && i < labels.size(); i++) {
			xLabels.put(i + 1, labels.get(i));
		}
		this.maxY = maxY;
		this.yParts = yParts;
		this.xSlots = xSlots;
		this.style = style;
		this.yUnit = yUnit;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The plot starts lower when there is a title (36 dp instead of 16) and another 18 dp
		// lower when there is a legend.
		float top = (TextUtils.isEmpty(title) ? 16 : 36) * density + (names.isEmpty() ? 0 : 18 * density);
		float left = 36 * density, right = getWidth() - 16 * density, bottom = getHeight() - 48 * density;
		// Nothing is drawn if the view is too small for the margins or the ranges are not
		// positive, which also keeps maxY and xSlots from being zero divisors below.
		if (right <= left || bottom <= top || maxY <= 0 || xSlots <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		if (!TextUtils.isEmpty(title)) {
			paint.setTextSize(15 * density);
			canvas.drawText(title, getWidth() / 2f, 22 * density, paint);
			paint.setTextSize(11 * density);
		}
		float legendX = left;
		for (int s = 0; s < names.size(); s++) {
			paint.setColor(COLORS[s % COLORS.length]);
			canvas.drawRect(legendX, top - 24 * density, legendX + 10 * density, top - 14 * density, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(names.get(s), legendX + 14 * density, top - 14 * density, paint);
			// Each legend entry advances by its text width plus 30 dp for the swatch and gap.
			legendX += paint.measureText(names.get(s)) + 30 * density;
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int k = 0; k <= yParts; k++) {
			float y = bottom - (bottom - top) * k / yParts;
			paint.setColor(k == 0 ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(Color.DKGRAY);
			// Integer division: maxY 100 in 3 parts gives the labels 0, 33, 66, 100.
			canvas.drawText(String.valueOf(maxY * k / yParts), left - 4 * density, y + 4 * density, paint);
		}
		canvas.drawLine(left, top, left, bottom, paint);
		if (!TextUtils.isEmpty(yUnit)) {
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(yUnit, 4 * density, top - 4 * density, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (Map.Entry<Integer, String> label : xLabels.entrySet()) {
			// Example: key 5 with xSlots 10 lands halfway across the plot.
			float x = left + (right - left) * label.getKey() / xSlots;
			canvas.save();
			// Rotated about its anchor and right-aligned, so each label ends at its tick and runs
			// down to the left.
			canvas.rotate(-45, x, bottom + 12 * density);
			canvas.drawText(label.getValue(), x, bottom + 12 * density, paint);
			canvas.restore();
		}
		for (int s = 0; s < series.size(); s++) {
			// A copy, so sorting and dropping points here leaves the stored series untouched.
			List<double[]> points = new ArrayList<double[]>(series.get(s));
			Collections.sort(points, new Comparator<double[]>() {
				@Override
				public int compare(double[] a, double[] b) {
					return Double.compare(a[0], b[0]);
				}
			});
			paint.setColor(COLORS[s % COLORS.length]);
			Path path = new Path();
			// Walks backwards so that removing a point doesn't skip the next one.
			for (int i = points.size() - 1; i >= 0; i--) {
				if (points.get(i)[0] < 0 || points.get(i)[0] > xSlots) {
					points.remove(i);
				}
			}
			for (int i = 0; i < points.size(); i++) {
				float x = left + (float) ((right - left) * points.get(i)[0] / xSlots);
				// y is clamped to 0..maxY: with maxY 100 and a 300 px plot height, y 50 sits 150
				// px above the bottom and y 120 sits at the top.
				float y = bottom - (float) ((bottom - top) * Math.max(0, Math.min(points.get(i)[1], maxY)) / maxY);
				// Dots are drawn in both styles; the path is built alongside them but only stroked
				// for Line.
				canvas.drawCircle(x, y, 3 * density, paint);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			if (style == ViewStyle.Line) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				canvas.drawPath(path, paint);
				// Restores fill style and zero stroke width so the next series' dots and the next
				// frame's text draw filled.
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(0);
			}
		}
	}
}
