package com.selbetor.chatui.utils;

import android.content.Context;
import android.view.View;

import com.selbetor.chatui.widget.GraphicView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds a line chart of several series (e.g. systolic, diastolic, heart rate) over xSlots slots;
 * updateChart adds one point to each series and the y range grows to hold it.
 */
public class LineChartViewHelper {
	private final Chart chart;

	public LineChartViewHelper(Context context) {
		chart = new Chart(context);
	}

	public void initBarDataSet(String[] titles) {
		chart.setSeries(titles);
	}

	/**
	 * @param xLabels labels by x position, each starting a slot one wide (the axis is widened to
	 *                hold the last); without them every slot (every second one past 12) is numbered
	 */
	public void initRenderer(String title, int xSlots, String yUnit, Map<Integer, String> xLabels) {
		chart.setAxes(title, xSlots, yUnit, xLabels);
	}

	public View getBarChartView() {
		return chart;
	}

	public void updateChart(double x, double y0, double y1, double y2) {
		chart.add(x, y0, y1, y2);
	}

	private static class Chart extends GraphicView {

		Chart(Context context) {
			super(context);
			style = ViewStyle.Line;
		}

		void setSeries(String[] titles) {
			names.clear();
			series.clear();
			for (String t : titles) {
				names.add(t);
				series.add(new ArrayList<double[]>());
			}
		}

		void setAxes(String title, int xSlots, String yUnit, Map<Integer, String> labels) {
			this.title = title;
			this.xSlots = xSlots;
			this.yUnit = yUnit;
			xLabels.clear();
			if (labels != null) {
				xLabels.putAll(labels);
				for (int key : labels.keySet()) {
					this.xSlots = Math.max(this.xSlots, key + 1);
				}
			} else {
				for (int x = 0; x <= xSlots; x += xSlots > 12 ? 2 : 1) {
					xLabels.put(x, String.valueOf(x));
				}
			}
			invalidate();
		}

		void add(double x, double... ys) {
			for (int s = 0; s < Math.min(ys.length, series.size()); s++) {
				series.get(s).add(new double[] { x, ys[s] });
				while (ys[s] > maxY) {
					maxY += 20;
				}
			}
			yParts = maxY / 20;
			invalidate();
		}
	}
}
