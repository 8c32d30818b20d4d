/*
 * Static helpers for two kinds of toast: a centred one built from the my_toast layout with an icon
 * chosen by type, and a plain short text toast at the bottom of the screen.
 */
package com.selbetor.chatui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;

/**
 * 功能描述:自定义提示框
 *
 * 类名:UIToast
 *
 * 包名:com.selbetor.chatui.widget
 * 
 */
public class UIToast {
    @SuppressLint("InflateParams")
    public static void showToast(Context context, String message, int iconType){
        Toast t = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.my_toast, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.my_toast_icon);
        TextView msg = (TextView) layout.findViewById(R.id.my_toast_msg);
        msg.setText(message);
        // iconType 0 is the OK icon, 1 the failure icon and 2 the network icon. Any other value
        // keeps whatever image the layout itself sets.
        if(iconType == 0){
            icon.setImageResource(R.drawable.toast_icon_ok);
        }else if(iconType == 1){
            icon.setImageResource(R.drawable.toast_icon_fail);
        }else if (iconType == 2) {
            icon.setImageResource(R.drawable.toast_net_work_show);
		}	
        t.setView(layout);
        // Centred, with no x or y offset.
        t.setGravity(Gravity.CENTER,0,0);
        t.show();
    }
    public static void showToastAtBelive(Context context, String message){
        // Uses the standard text toast with LENGTH_SHORT and moves it to the bottom edge.
        Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        //显示位置（gravity,x,y）
        //显示在屏幕的正下方，x,y设为0
        
        t.setGravity(Gravity.BOTTOM,0,0);
        //显示
        t.show();
    }
}
