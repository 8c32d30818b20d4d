/*
 * Shows a list of hospitals for the user to pick, loaded in pages of 20 either for a province and
 * city or for a searched name. onCreate takes the province and city from the application's Baidu
 * location, or a fixed fallback, and loaData fetches a page on a background thread and posts it to
 * the handler. On the main thread the handler updates the adapter, the paging state mState and
 * whether the list or the add-hospital layout is visible. The city popup with its two wheels, the
 * search view and the pull-to-load callback each set queryType and start a load. A picked
 * hospital, or a typed name from the add dialog, goes back to the caller with result code 101 and
 * the activity finishes.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.HospitalAdapter;
import com.selbetor.chatui.model.Cityinfo;
import com.selbetor.chatui.utils.CitycodeUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.ScrollerNumberPicker;
import com.selbetor.chatui.widget.SwipyRefreshLayout;
import com.selbetor.model.domain.model.Hospital;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class HospitalActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener,
   AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	/**
	 * Paging state written by the handler after each load and checked by onLoad before it asks for
	 * another page. It is static, so every instance of this activity shares one value.
	 */
	public static int mState;
	public static final int STATE_NONE = 0;
	public static final int STATE_REFRESH = 1;
	public static final int STATE_LOADMORE = 2;
	public static final int STATE_NOMORE = 3;
	public static final int STATE_PRESSNONE = 4;
	/**
	 * Holds -1 until onCreate sets WHAT_DID_REFRESH; later it becomes WHAT_DID_SEARCH or
	 * WHAT_DID_CHANGECITY. loaData uses it to choose a query by name or by location, and onLoad
	 * uses it to pick the message kind for the next page.
	 */
	private int queryType = -1;
	private TextView locationCity;
	private PopupWindow popupWindow;
	private Button btn_cancle;
	private Button btn_ok;
	private View parent;
	/**
	 * These message codes double as the load types passed to loaData, which posts each result
	 * under the same code it was given.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_SEARCH = 3;
	private static final int WHAT_DID_CHANGECITY = 4;
	private ScrollerNumberPicker provincePicker, cityPicker;
	private CitycodeUtil citycodeUtil;
	private SearchView searchView;
	private SwipyRefreshLayout swipyRefreshLayout;
	private String searchName;
	private String province, city;
	private View addHospitalLayout;
	private InputMethodManager imm;
	/**
	 * Last wheel indexes seen by the endSelect listeners; starting at -1 makes the first selection
	 * always count as a change.
	 */
	private int tempProvinceIndex = -1;
	private int temCityIndex = -1;
	private Button addBtn;
	private ListView hospitalLV;
	private HospitalAdapter hospitalAdapter;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static HospitalActivity hospitalActivity;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		hospitalActivity = this;
		initView();
		// Must run before initPopuWindow, because the wheels are filled from province_list and
		// city_map.
		getaddressinfo();
		initPopuWindow();
		queryType=WHAT_DID_REFRESH;
		//根据当前定位加载医院
		BDLocation bdLocation = AppDoctorApplication.getInstance().getLocation();
		if (bdLocation != null && bdLocation.getProvince() != null && bdLocation.getCity() != null) {
			// When province and city read the same, the city name moves up to province and the
			// district becomes city, so the query still has two levels. For example, province "A"
			// and city "A" with district "B" query province "A", city "B".
			if (bdLocation.getProvince().equals(bdLocation.getCity())) {
				province = bdLocation.getCity();
				city = bdLocation.getDistrict();
			} else {
				province = bdLocation.getProvince();
				city = bdLocation.getCity();
			}
			// The first load is page 0 as WHAT_DID_REFRESH, which replaces the adapter's contents.
			loaData(queryType, 0);
		} else {
			// 百度定位出现错误处理
			province = "北京市";
			city = "东城区";
			loaData(queryType, 0);
		}
		locationCity.setText(city);
	}

	private void initView() {
		locationCity = (TextView) findViewById(R.id.hospital_city);
		parent = findViewById(R.id.hospital_layout);
		searchView = (SearchView) findViewById(R.id.hospital_search);
		hospitalLV = (ListView) findViewById(R.id.hospital_lv);
		addHospitalLayout = findViewById(R.id.hospital_l1);
		addBtn = (Button) findViewById(R.id.hospital_addbtn);
		swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyfreshlayout);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		swipyRefreshLayout.setFirstIndex(0);
		swipyRefreshLayout.setOnRefreshListener(this);
		hospitalAdapter = new HospitalAdapter(HospitalActivity.this);
		hospitalLV.setAdapter(hospitalAdapter);
		// 设置监听
		locationCity.setOnClickListener(this);
		searchView.setOnQueryTextListener(this);
		addBtn.setOnClickListener(this);
		hospitalLV.setOnItemClickListener(this);
	};

	// 页面数据请求方法
	private void loaData(final int type, final int page) {
		// The spinner starts here, and every handler branch turns it off again.
		swipyRefreshLayout.setRefreshing(true);
		// The fetch runs off the main thread; the views are only touched in the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Hospital> hospitaList;
				// A search ignores province and city and queries by searchName alone; every other
				// type queries by location. Both ask for 20 items, which the handler's size check
				// relies on.
				if (type == WHAT_DID_SEARCH) {
					hospitaList = UIHelper.getHospitaList(null, null, null, searchName,
							page, 20);
				} else {
					hospitaList = UIHelper.getHospitaList(province, city, null, null,
							page, 20);
				}
				if (type == WHAT_DID_REFRESH) {
					Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = hospitaList;
					handler.sendMessage(msg);
				} else if (type == WHAT_DID_MORE) {
					Message msg = handler.obtainMessage(WHAT_DID_MORE);
					msg.obj = hospitaList;
					handler.sendMessage(msg);
				} else if (type == WHAT_DID_SEARCH) {
					Message msg = handler.obtainMessage(WHAT_DID_SEARCH);
					msg.obj = hospitaList;
					handler.sendMessage(msg);
				} else if (type == WHAT_DID_CHANGECITY) {
					Message msg = handler.obtainMessage(WHAT_DID_CHANGECITY);
					msg.obj = hospitaList;
					handler.sendMessage(msg);
				}
			}
		}).start();
	};

	/*
	 * 数据处理类
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 处理刷新数据数据
			case WHAT_DID_REFRESH:
				swipyRefreshLayout.setRefreshing(false);
				List<Hospital> refreshedHospitals = (List<Hospital>) msg.obj;
				if (refreshedHospitals != null && !refreshedHospitals.isEmpty()) {
					// A page shorter than 20 is the last one. mState becomes STATE_NOMORE and a
					// null is appended as a footer row, which onItemClick skips. For example, 7
					// hospitals become 8 rows. Exactly 20 gives STATE_LOADMORE, so onLoad will
					// fetch the next page. A null or empty result gives STATE_NONE and leaves the
					// adapter as it was.
					if (refreshedHospitals.size() < 20) {
						mState = STATE_NOMORE;
						refreshedHospitals.add(null);
					} else {
						mState = STATE_LOADMORE;
					}
					// 向列表框中传数据
					hospitalAdapter.setHospitals(refreshedHospitals);
				} else {
					mState = STATE_NONE;
				}
				break;
			// 处理加载数据
			case WHAT_DID_MORE:
				// Later pages are appended with addHospital instead of replacing the list.
				List<Hospital> moreHospitals = (List<Hospital>) msg.obj;
				if (moreHospitals != null && !moreHospitals.isEmpty()) {
					if (moreHospitals.size() < 20) {
						mState = STATE_NOMORE;
						moreHospitals.add(null);
					} else {
						mState = STATE_LOADMORE;
					}
					// 向列表框中传数据
					hospitalAdapter.addHospital(moreHospitals);
				} else {
					mState = STATE_NONE;
				}
				swipyRefreshLayout.setRefreshing(false);
				break;
			// 处理搜索返回数据
			case WHAT_DID_SEARCH:
				// Search results are appended, but onQueryTextSubmit has already cleared the
				// adapter, so the first page shows only matches. With no result, the list is
				// swapped for the layout where the user can add a hospital.
				swipyRefreshLayout.setRefreshing(false);
				List<Hospital> foundHospitals = (List<Hospital>) msg.obj;
				if (foundHospitals != null && !foundHospitals.isEmpty()) {
					if (foundHospitals.size() < 20) {
						mState = STATE_NOMORE;
						foundHospitals.add(null);
					} else {
						mState = STATE_LOADMORE;
					}
					addHospitalLayout.setVisibility(View.GONE);
					swipyRefreshLayout.setVisibility(View.VISIBLE);
					// 向列表框中传数据
					hospitalAdapter.addHospital(foundHospitals);
				} else {
					mState = STATE_NONE;
					// 没有数据时隐藏列表，显示让用户自己添加医院的布局
					addHospitalLayout.setVisibility(View.VISIBLE);
					swipyRefreshLayout.setVisibility(View.GONE);
				}
				break;
			// A city change works like a search: the list was cleared in onClick and the results
			// are appended. Without a break, this case runs into the default case's break.
			case WHAT_DID_CHANGECITY:
				swipyRefreshLayout.setRefreshing(false);
				List<Hospital> cityHospitals = (List<Hospital>) msg.obj;
				if (cityHospitals != null && !cityHospitals.isEmpty()) {
					if (cityHospitals.size() < 20) {
						mState = STATE_NOMORE;
						cityHospitals.add(null);
					} else {
						mState = STATE_LOADMORE;
					}
					addHospitalLayout.setVisibility(View.GONE);
					swipyRefreshLayout.setVisibility(View.VISIBLE);
					// 向列表框中传数据
					hospitalAdapter.addHospital(cityHospitals);
				} else {
					mState = STATE_NONE;
					// 没有数据时隐藏列表，显示让用户自己添加医院的布局
					addHospitalLayout.setVisibility(View.VISIBLE);
					swipyRefreshLayout.setVisibility(View.GONE);
				}
			default:
				break;
			}
		};
	};

	@Override
	public void onRefresh(int direction) {
	}

	@Override
	public void onLoad(int page) {
		// STATE_NONE and STATE_NOMORE both stop paging with a toast. Otherwise the page number
		// from the layout is loaded. A WHAT_DID_REFRESH query becomes WHAT_DID_MORE so the page is
		// appended; search and city-change queries keep their own type, whose handler branches
		// also append.
		if (mState == STATE_NONE || mState == STATE_NOMORE) {
			Toast.makeText(this, "没有更多医院了", Toast.LENGTH_LONG).show();
			swipyRefreshLayout.setRefreshing(false);
		} else {
			// 加载条目
			loaData(queryType == WHAT_DID_REFRESH ? WHAT_DID_MORE : queryType, page);
			System.out.println("获取的是第  +++  " + page + "===页");
		}
	}

	// 返回键
	public void back(View view) {
		finish();
	}

	/*
	 * 获取省市地址信息
	 */
	private void getaddressinfo() {
		// Fills the province list and the province-to-cities map that the wheels read.
		citycodeUtil = CitycodeUtil.getSingleton();
		province_list = citycodeUtil.parseProvince(this);
		city_map = citycodeUtil.getProvinceCitys(province_list, this);
	}

	/*
	 * 地址筛选控件实现
	 */
	private void initPopuWindow() {
		View view = getLayoutInflater().inflate(R.layout.bottom_double_wheel, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 获取焦点
		popupWindow.setFocusable(true);
		// 设置背景，使点击外部可关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 弹出和消失的动画
		popupWindow.setAnimationStyle(R.style.animation);
		// 取消按钮
		btn_cancle = (Button) view.findViewById(R.id.wheel_cancel);
		// 确定按钮
		btn_ok = (Button) view.findViewById(R.id.wheel_ok);
		// 取消确定按钮事件
		btn_cancle.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		//滚轮
		provincePicker = (ScrollerNumberPicker) view.findViewById(R.id.wheel_province);
		cityPicker = (ScrollerNumberPicker) view.findViewById(R.id.wheel_city);
		// 省份滚轮设置数据
		provincePicker.setData(citycodeUtil.getProvince(province_list));
		// The province wheel starts on its first entry, and the city wheel holds the cities of the
		// first province code.
		provincePicker.setDefault(0);
		cityPicker.setData(citycodeUtil.getCity(city_map,
				citycodeUtil.getProvince_list_code().get(0)));
		cityPicker.setDefault(1);
		// 滚轮滚动事件传参（数据更新）
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			// 选中
			@Override
			public void endSelect(int id, String text) {
				System.out.println("id-->" + id + "text----->" + text);
				// 判断值是否为空
				if (text.equals("") || text == null)
					return;
				// When the province index changes and the city wheel has a selection, the city
				// wheel is refilled with the cities of the province code at the same index id.
				// This relies on getProvince and getProvince_list_code listing provinces in the
				// same order.
				if (tempProvinceIndex != id) {
					System.out.println("endselect");
					// 通过监听省份来更新右侧数据
					String selectCity = cityPicker.getSelectedText();
					if (selectCity == null || selectCity.equals("")) {
						return;
					} else {
						cityPicker.setData(citycodeUtil.getCity(city_map,
								citycodeUtil.getProvince_list_code().get(id)));
						cityPicker.setDefault(1);
					}
					int lastItem = provincePicker.getListSize();
					if (id > lastItem) {
						provincePicker.setDefault(lastItem - 1);
					}
				}
				// Remembered so that settling on the same province again does not refill the city
				// wheel.
				tempProvinceIndex = id;
			}

			// 滚动
			@Override
			public void selecting(int id, String text) {
			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// 判断值是否为空
				if (text.equals("") || text == null)
					return;
				// The city wheel only corrects its own position here and starts no load; its text
				// is read when OK is pressed, through getCity_string.
				if (temCityIndex != id) {
					String selectCity = provincePicker.getSelectedText();
					if (selectCity == null || selectCity.equals("")) {
						return;
					}
					int lastItem = cityPicker.getListSize();
					if (id > lastItem) {
						cityPicker.setDefault(lastItem - 1);
					}
				}
				temCityIndex = id;
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
	}

	/**
	 * These initial empty collections are replaced in getaddressinfo during onCreate.
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_cancel:
			// 取消
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.wheel_ok:
			// 提交数据
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// 清空列表并重置页码，因为城市变了
			hospitalAdapter.setHospitals(null);
			swipyRefreshLayout.setFirstIndex(0);
			// OK clears the list, reads both wheel texts into province and city, switches
			// queryType to WHAT_DID_CHANGECITY and loads page 0. It also hides the keyboard and
			// clears search focus.
			String[] strArry = getCity_string();
			locationCity.setText(strArry[1]);
			province = strArry[0];
			city = strArry[1];
			queryType = WHAT_DID_CHANGECITY;
			loaData(queryType, 0);
			swipyRefreshLayout.setFirstIndex(0);
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
			searchView.clearFocus();
			break;
		case R.id.hospital_city:
			// Tapping the city label toggles the popup; the keyboard is hidden before the popup is
			// shown at the bottom of the page.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				if (imm != null) {
					imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				}
				searchView.clearFocus();
				popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.hospital_addbtn:
			// 添加自定义医院
			showDialog();
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
			searchView.clearFocus();
			break;
		default:
			break;
		}
	}

	/*
	 * 选取条目
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The Hospital goes back to the caller under the extra key "hos", so it has to be
		// Serializable or Parcelable for putExtra to accept it.
		Hospital hospital = (Hospital) adapterView.getItemAtPosition(position);
		// The trailing null row is the end-of-list footer: it returns no hospital.
		if (hospital == null) return;
		Intent intent = new Intent();
		intent.putExtra("hos", hospital);
		setResult(101, intent);
		finish();
	}

	/*
	 * 获取地址
	 */
	public String[] getCity_string() {
		// Index 0 holds the province text and index 1 the city text, both as the wheels currently
		// show them.
		return new String[] { provincePicker.getSelectedText(), cityPicker.getSelectedText() };
	}

	/**
	 * 搜素
	 */
	@Override
	public boolean onQueryTextSubmit(String newText) {
		// 清空列表并重置页码
		hospitalAdapter.setHospitals(null);
		// Submitting clears the list and makes WHAT_DID_SEARCH the query type for this load and
		// later pages. The city label shows a prompt because a search ignores location. Returning
		// false leaves the SearchView to do its default submit handling as well.
		swipyRefreshLayout.setFirstIndex(0);
		queryType = WHAT_DID_SEARCH;
		searchName = newText;
		loaData(queryType, 0);
		swipyRefreshLayout.setFirstIndex(0);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
		searchView.clearFocus();
		locationCity.setText("选择城市");
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone loads nothing; only a submit starts a search.
		return false;
	}

	/**
	 * 自定义对话框
	 */
	public void showDialog() {
		LayoutInflater layoutInflater = getLayoutInflater();
		// 创建自定义布局
		View view = layoutInflater.inflate(R.layout.hospital_dialog,
				(ViewGroup) findViewById(R.id.hosiptal_view));
		final EditText hosET = (EditText) view.findViewById(R.id.hospital_add_view);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加医院");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// 点击确认按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed, so a blank entry only shows a toast and sends no result.
				String hosName = hosET.getText().toString().trim();
				if (TextUtils.isEmpty(hosName)) {
					Toast.makeText(HospitalActivity.this, "请输入您所在的医院", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 点击确定按钮动作
				Intent intent = new Intent();
				// A typed name goes back under the extra key "name" with the same code 101 as a
				// picked hospital, so the caller can tell them apart only by which extra is
				// present.
				intent.putExtra("name", hosName);
				setResult(101, intent);
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		builder.show();
	}
}
