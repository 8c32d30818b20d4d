/*
 * Inflates the side menu layout without attaching it to the container, because the fragment
 * manager adds the returned view itself; the fragment keeps no state and sets no listeners.
 */
package com.selbetor.chatui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetor.chatui.R;

/**
 * 旧版首页（MainFunctionActivity）的侧滑菜单，按钮的 android:onClick 由宿主Activity处理
 */
public class SideMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_side_menu, container, false);
	}
}
