/*
 * Base for fragment-hosting screens: each adds itself to AppManager when created and removes
 * itself when destroyed, so finishAllActivity reaches these screens too.
 */
package com.selbetor.chatui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selbetor.chatui.AppManager;

/**
 * 带Fragment的界面的基类：登记到AppManager
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
