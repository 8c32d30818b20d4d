/*
 * A dialog in R.style.MyDialogStyle that shows the loadingdialog layout in the centre of the
 * screen without dimming what lies behind it; setLoadText changes its message.
 */
package com.selbetor.chatui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbetor.chatui.R;

/**
 * 自制加载提示框
 * 
 * 类名:LoadingDialog
 *
 * 包名:com.selbetor.chatui.widget
 * 
 */
public class LoadingDialog extends Dialog {

    private Context mContext;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;
    private TextView loadtext;

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loadingdialog, null);
        // The text view is kept so that setLoadText can change the message before or after the
        // dialog is shown.
        loadtext=(TextView)view.findViewById(R.id.loading_text);
        setContentView(view);
        // The window attributes are edited and then written back with setAttributes. dimAmount 0
        // leaves the screen behind undarkened, and alpha 1 keeps the window fully opaque.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.0f;
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }
    public void setLoadText(String txt) {
       loadtext.setText(txt);
    }
    
}
