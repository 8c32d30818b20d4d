package com.selbetor.chatui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of texts. Dragging turns it; on release it settles on the nearest row, which becomes the
 * selection, and endSelect reports it (selecting reports the row under the centre while dragging).
 */
public class ScrollerNumberPicker extends View {

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private static final int VISIBLE_ROWS = 5;
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	private float offset;
	private float lastY;
	private final float rowHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rowHeight = 40 * density;
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		selected = 0;
		offset = 0;
		invalidate();
	}

	public void setDefault(int index) {
		selected = Math.max(0, Math.min(index, data.size() - 1));
		offset = 0;
		invalidate();
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public int getListSize() {
		return data.size();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private int centreRow() {
		int row = selected - Math.round(offset / rowHeight);
		return Math.max(0, Math.min(row, data.size() - 1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			offset = Math.max((selected - data.size() + 1) * rowHeight, Math.min(offset, selected * rowHeight));
			if (onSelectListener != null) {
				onSelectListener.selecting(centreRow(), data.get(centreRow()));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selected = centreRow();
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, data.get(selected));
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centre = getHeight() / 2f;
		canvas.drawLine(0, centre - rowHeight / 2, getWidth(), centre - rowHeight / 2, linePaint);
		canvas.drawLine(0, centre + rowHeight / 2, getWidth(), centre + rowHeight / 2, linePaint);
		for (int i = 0; i < data.size(); i++) {
			float y = centre + (i - selected) * rowHeight + offset;
			if (y < -rowHeight || y > getHeight() + rowHeight) {
				continue;
			}
			float distance = Math.min(1f, Math.abs(y - centre) / (rowHeight * VISIBLE_ROWS / 2f));
			textPaint.setColor(Math.abs(y - centre) < rowHeight / 2 ? Color.BLACK : Color.GRAY);
			textPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
			canvas.drawText(data.get(i), getWidth() / 2f, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
