/*
 * Plots three lead traces over a grid. The setLinePoint overloads turn raw samples into screen
 * points, append them to one list per lead and request a redraw. onDraw recomputes the lead
 * baselines and scale from the current size and screen width, paints a white background with the
 * grid, and joins the points in each list. Samples equal to a pace marker value are kept as marker
 * points and drawn as short red ticks. Points build up across calls until clearView empties the
 * lists.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selbetor.chatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:画心电图
 *
 * 类名:LineIntReadView
 *
 * 包名:com.selbetor.chatui.widget
 * 
 */
public class LineIntReadView extends View {
    /**前置定义标识*/
    private final String TAG = "LineView";
    /**信号缩放倍数*/
    private int WaveGain;
    /**导联基线位置*/
    private int[] baseY = new int[this.LEADNUM];
    /**坐标点集合*/
    private List<Point> mList1Point = new ArrayList<Point>();
    /**
     * The second and third leads; setLinePoint pairs these lists with baseY index 1 and 2.
     */
    private List<Point> mList2Point = new ArrayList<Point>();
    private List<Point> mList3Point = new ArrayList<Point>();
    /**画笔*/
    private Paint mPaint = new Paint();
    /**
     * Red paint for pace ticks; onDraw sets its colour.
     */
    private Paint pacePaint = new Paint();
    /**
     * Grid paints, created again on every draw: topGridPaint for every fifth, heavier line and
     * subGridPaint for the rest.
     */
    private Paint subGridPaint;
    private Paint topGridPaint;
    /**心跳符号*/
    private int paceMarker = Integer.MAX_VALUE;
    /**
     * Marker value for the short overload: a short sample equal to 32767 is stored with this y
     * instead of a converted position.
     */
    private int paceMarkerShort = Short.MAX_VALUE;
    /**左边距*/
    private int Margin_Left=30;
    /**分辨率系数*/
    private int resolutionScale = 1;
    /**边距*/
    private final int MARGIN = 0;
    /**导联个数*/
    private final int LEADNUM = 3;

    /**用来设置信号的倍数、解决分辨率的问题*/
    public void setWaveGain(int waveGain) {
        this.WaveGain = waveGain;
    }

    /**
     * 屏幕坐标转换
     * @param position 坐标值
     * @param page 所在的导联 
     */
    private float changeToScreenPosition(int position, int page) {
        // Integer division happens before scaling. With WaveGain 1, position 2100 gives -20, and
        // resolutionScale 2 makes it 40 px above the baseline. WaveGain must be non-zero, and baseY
        // holds zeros until the view is first laid out.
        return baseY[page] + -position / (WaveGain*105) * resolutionScale;
    }
    /**
     * Same conversion for short samples, with a divisor ten times smaller. Example: WaveGain 1,
     * position 155 on lead 1 gives -155/10 = -15, because division truncates toward zero, so scale
     * 1 puts the point 15 px above baseY[1].
     */
    private float changeToScreenPositionShort(int position, int page) {
        return baseY[page] + -position / (WaveGain*10) * resolutionScale;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass size is replaced: width is fixed at 1350 px on screens up to 800 px wide
        // and 2600 px on wider ones, and height is the size in the spec whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getResources().getDisplayMetrics().widthPixels;
        if (w<=800) {
            w = 1350;
        }else {
            w = 2600;
        }
        setMeasuredDimension(w, View.MeasureSpec.getSize(heightMeasureSpec));

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        baseY = new int[LEADNUM];
        // Each baseline sits in the middle of one of three equal bands. Example: h 610 gives 610/6
        // = 101, so the baselines are 101, 303 and 505.
        for (int i = 0; i < baseY.length; i++) baseY[i] = h / (LEADNUM * 2) * (i * 2 + 1);
        resolutionScale = getResources().getDisplayMetrics().widthPixels <= 800 ? 1 : 2;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Baselines are worked out again from the current height on every draw, with the same
        // formula as onSizeChanged. Points already stored keep the y they were converted with.
        baseY = new int[LEADNUM];
       for (int i = 0; i < baseY.length; i++) {
           baseY[i] = getHeight() / (LEADNUM * 2) * (i * 2 + 1);
       }
        // resolutionScale is set here, so points added before the first draw are scaled with its
        // starting value of 1.
        if (screenWidth<=800) {
            resolutionScale = 1;
        }else if (screenWidth>800) {
            resolutionScale = 2;
        }
        // 画背景 网格
        subGridPaint = new Paint();
        topGridPaint = new Paint();
        topGridPaint.setColor(getResources().getColor(R.color.ecg_line_cu));
        topGridPaint.setStrokeWidth(1.5f);
        subGridPaint.setColor(getResources().getColor(R.color.ecg_line_xi));
        pacePaint.setColor(0xffff0000);
       // Background and grid go down first so that the three traces are drawn on top of them.
       canvas.drawBitmap(drawBackground(getHeight(), getWidth(), canvas), 0, 0, null);
        mPaint.setColor(0xff0000ff);
        mPaint.setAntiAlias(true);
        drawLine(canvas, mList1Point);
        drawLine(canvas, mList2Point);
        drawLine(canvas, mList3Point);
    }
    /**画线*/
    private void drawLine(Canvas canvas, List<Point> list){
        // lastPoint is the start of the next segment, and each ordinary point is joined to it with
        // the blue paint. A marker point instead gets a red vertical tick 40 px tall at its own x,
        // centred on lastPoint.y. It never becomes lastPoint, so the trace joins the samples on
        // either side of it. Markers before the first ordinary point are skipped.
        Point lastPoint = null;
        int maxIndex = list.size();
        for(int i=0; i<maxIndex; i++){
            Point curPoint = list.get(i);
            if(lastPoint!=null){
                if(curPoint.y == paceMarker || curPoint.y == paceMarkerShort){
                    canvas.drawLine(curPoint.x, lastPoint.y-20, curPoint.x, lastPoint.y+20, pacePaint);
                    // The filter adds anti-aliasing and bitmap filtering to every later draw on
                    // this canvas, not just to this line.
                    PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(paintFlagsDrawFilter);
                    // 心跳标记点不作为下一段线的起点
                    continue;
                }else {
                    canvas.drawLine(lastPoint.x, lastPoint.y, curPoint.x, curPoint.y, mPaint);
                    PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(paintFlagsDrawFilter);
                }
            }else if(curPoint.y == paceMarker || curPoint.y == paceMarkerShort){
                // 没有前一点时心跳标记点也不作为线的起点
                continue;
            }
            lastPoint = curPoint;
        }
    }

    /**
     * Fills the canvas passed in with white and draws the grid straight onto it, then returns a
     * new width-by-height ARGB_8888 bitmap. createBitmap rejects a width or height of zero.
     */
    private Bitmap drawBackground(int height, int width, Canvas canvas) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.drawColor(getResources().getColor(R.color.text_white));
        // A grid cell is resolutionScale*5 px, which is 5 or 10.
        DrawVerticalLine(canvas, resolutionScale*5, height, width);
        DrawHorizontalLine(canvas, resolutionScale*5, height, width);
        return bitmap;
    }
    /**
     * 画垂直线
     * @param canvas
     * @param unit 每个单元格的像素数
     */
    private void DrawVerticalLine(Canvas canvas, int unit, int height, int width) {
        // Draws lines of constant y, one every unit px from 0 to height, each as wide as the view
        // plus one unit. count runs from 0 to 4 and then resets, so with unit 10 the lines at y 0,
        // 50 and 100 get the heavy paint.
        int count = 0;
        for (int i = 0; i <= height; i += unit) {
            if (count == 0) {
                canvas.drawLine(
                        MARGIN + 0, 
                        i + MARGIN, 
                        MARGIN + width + unit, 
                        i + MARGIN, 
                        topGridPaint);
            } else {
                canvas.drawLine(
                        MARGIN + 0, 
                        i + MARGIN, 
                        MARGIN + width + unit, 
                        i + MARGIN, 
                        subGridPaint);
            }
            count++;
            if (count >= 5) {
                count = 0;
            }
        }
    }

    /**
     * 画水平线
     * @param canvas
     * @param unit 单位
     */
    private void DrawHorizontalLine(Canvas canvas, int unit, int height, int width) {
        // Steps along x in the same way, and each line is vertical at x = i, starting from the top
        // edge.
        int count = 0;
        // The x steps cover the whole view width. The heavy line repeats every fifth step, as
        // above.
        for (int i = 0; i <= width; i += unit) {
            if (count == 0) {
                canvas.drawLine(
                        MARGIN + i, 
                        MARGIN + 0, 
                        MARGIN + i, 
                        height + unit, 
                        topGridPaint);
            } else {
                canvas.drawLine(
                        MARGIN + i, 
                        MARGIN + 0, 
                        MARGIN + i, 
                        width + unit, 
                        subGridPaint);
            }
            count++;
            if (count >= 5) {
                count = 0;
            }
        }
    }
    /**
     * 向集合里添加数据，并刷新UI
     * @param data1 导联1的坐标值
     * @param data2 导联2的坐标值
     * @param data3 导联3的坐标值
     */
    public void setLinePoint(int[] data1, int[] data2, int[] data3){
        // Sample i of each lead becomes a point at x = Margin_Left + i, one pixel per sample. x
        // starts again at 30 on every call, so the points from a second call share x positions
        // with the first. A null array leaves that lead as it is. Integer.MAX_VALUE samples are
        // stored unconverted as marker points; the others are converted against that lead's
        // baseline.
        if (data1!=null) {
            for (int i = 0; i < data1.length; i++) {
                if (data1[i]==paceMarker) {
                    mList1Point.add(new Point(Margin_Left+i, paceMarker));
                }else {
                    mList1Point.add(new Point(Margin_Left+i, (int) changeToScreenPosition(data1[i], 0)));
                }
                }
        }
        if (data2!=null) {
            for (int i = 0; i < data2.length; i++) {
                if (data2[i]==paceMarker) {
                    mList2Point.add(new Point(Margin_Left+i, paceMarker));
                }else {
                    mList2Point.add(new Point(Margin_Left+i, (int) changeToScreenPosition(data2[i], 1)));
                }
            }
        }
        if (data3!=null) {
            for (int i = 0; i < data3.length; i++) {
                if (data3[i]==paceMarker) {
                    mList3Point.add(new Point(Margin_Left+i, paceMarker));
                }else {
                    mList3Point.add(new Point(Margin_Left+i, (int) changeToScreenPosition(data3[i], 2)));
                }
            }
        }
        // The points are only stored here; they are painted on the next onDraw.
        invalidate();
    }
    
    public void setLinePoint(short[] data1, short[] data2, short[] data3){
        // Short variant: x starts at 0 with no left margin, the marker value is 32767 and samples
        // go through changeToScreenPositionShort.
        if (data1!=null) {
            for (int i = 0; i < data1.length; i++) {
                if (data1[i]==paceMarkerShort) {
                    mList1Point.add(new Point(i, paceMarkerShort));
                }else {
                    mList1Point.add(new Point(i, (int) changeToScreenPositionShort(data1[i], 0)));
                }
                }
        }
        if (data2!=null) {
            for (int i = 0; i < data2.length; i++) {
                if (data2[i]==paceMarkerShort) {
                    mList2Point.add(new Point(i, paceMarkerShort));
                }else {
                    mList2Point.add(new Point(i, (int) changeToScreenPositionShort(data2[i], 1)));
                }
            }
        }
        if (data3!=null) {
            for (int i = 0; i < data3.length; i++) {
                if (data3[i]==paceMarkerShort) {
                    mList3Point.add(new Point(i, paceMarkerShort));
                }else {
                    mList3Point.add(new Point(i, (int) changeToScreenPositionShort(data3[i], 2)));
                }
            }
        }
        invalidate();
    }
    /**
     * 清除View布局
     */
    public void clearView(){
        // Only the stored points are dropped, so the redraw that follows shows the grid alone.
        mList1Point.clear();
        mList2Point.clear();
        mList3Point.clear();
        invalidate();
    }
    public LineIntReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The constructors only log. Every field gets its value from its initializer, and the
        // baselines and scale are filled in at layout and draw time.
        Log.e(TAG, "LineIntReadView.super(context, attrs, defStyle)");
    }
    
    public LineIntReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e(TAG, "手机宽度："+context.getResources().getDisplayMetrics().widthPixels);
        Log.e(TAG, "LineIntReadView.super(context, attrs)");
    }
    
    public LineIntReadView(Context context) {
        super(context);
        Log.e(TAG, "LineIntReadView.super(context)");
    }

}
