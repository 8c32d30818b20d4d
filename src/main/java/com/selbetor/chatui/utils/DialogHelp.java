/*
 * Builds an alert dialog with one OK button, whose title is tinted by a level from 1 to 3 mapped
 * through a color table.
 */
package com.selbetor.chatui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.selbetor.chatui.R;

/**
 * 提示框
 */
public class DialogHelp {
    /**
     * Indexed by level minus 1, so level 1 picks the first entry.
     */
    private static final int[] LEVEL_COLORS = {R.color.color_ecg_green, R.color.color_ecg_yellow, R.color.color_ecg_red};

    /**
     * 心电分析结果的说明框，标题按级别着色：1 绿色（正常），2 黄色，3 红色
     */
    public static AlertDialog.Builder getMyMessageDialog(Context context, String title, String message, int colorLevel) {
        CharSequence t = title;
        // A null title or a level outside 1..3 leaves the title plain instead of failing on the
        // array index.
        if (title != null && colorLevel >= 1 && colorLevel <= LEVEL_COLORS.length) {
            SpannableString s = new SpannableString(title);
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(LEVEL_COLORS[colorLevel - 1])),
                    0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            t = s;
        }
        // The button has no listener, so pressing it only closes the dialog; the caller still has
        // to show the returned builder.
        return new AlertDialog.Builder(context).setTitle(t).setMessage(message).setPositiveButton("确定", null);
    }
}
