/*
 * A text span whose colour follows colorLevel (1 green, 2 yellow, 3 red) and which is always
 * underlined. A click shows a message dialog with the result text, the level, and the description
 * stored at index code of ECGData_Analyse.analyseDescription.
 */
package com.selbetor.chatui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.utils.DialogHelp;
import com.selbetor.chatui.utils.ECGData_Analyse;

/**
 * 类名:MyClickableSpan
 *
 * 包名:com.selbetor.chatui.widget
 * 
 */
public class MyClickableSpan extends ClickableSpan {

    private String result;
    private Context ctx;
    private int colorLevel;
    private int code;

    public MyClickableSpan(Context ctx, String result, int code, int colorLevel) {
        this.result = result;
        this.ctx = ctx;
        this.colorLevel = colorLevel;
        this.code = code;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A colorLevel outside 1 to 3 leaves the paint's current colour unchanged; the underline
        // is set in every case.
        if (colorLevel == 1) {
            ds.setColor(ctx.getResources().getColor(R.color.color_ecg_green));//设置颜色
        }
        if (colorLevel == 2) {
            ds.setColor(ctx.getResources().getColor(R.color.color_ecg_yellow));//设置颜色
        }
        if (colorLevel == 3) {
            ds.setColor(ctx.getResources().getColor(R.color.color_ecg_red));//设置颜色
        }
        ds.setUnderlineText(true);//设置下划线
    }

    @Override
    public void onClick(View widget) {
        // The tap highlight is made transparent. Any exception from this is ignored, so the dialog
        // still opens.
        try {
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(ctx.getResources().getColor(
                        android.R.color.transparent));
            }
        } catch (Exception e) {
        }
        // code must be a valid index into analyseDescription, or this line throws
        // ArrayIndexOutOfBoundsException.
        String analysisMsg = ECGData_Analyse.analyseDescription[code];
        DialogHelp.getMyMessageDialog(ctx, result, analysisMsg, colorLevel).show();
    }
}
