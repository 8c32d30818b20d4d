/*
 * Runs the doctor's main screen: two horizontal order lists filled from OrderDao, a list of
 * diagnosis notification messages, a sliding side menu, and buttons that open other screens.
 * onCreate builds views, then adapters, then the chat connection listener; onStart loads list data
 * and starts a periodic refresh timer that onStop cancels. Order and notification changes arrive
 * through update() as an observer and through timer ticks, and both are turned into handler
 * messages that reload lists on the main thread. Chat disconnects show an error bar or a
 * forced-logout dialog, and an optional background version check can lead to downloading and
 * installing an update.
 */
package com.selbetor.chatui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.activity.chat.ChatActivity;
import com.selbetor.chatui.activity.finance.MyFinanceActivity;
import com.selbetor.chatui.activity.mynotification.MyNotificationActivity;
import com.selbetor.chatui.activity.order.OrderCommentsActivity;
import com.selbetor.chatui.activity.order.OrderListActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.activity.profile.MyPatientActivity;
import com.selbetor.chatui.activity.profile.MyProfileActivity;
import com.selbetor.chatui.activity.setting.SettingActivity;
import com.selbetor.chatui.adapter.HorizontalLVingAdapter;
import com.selbetor.chatui.adapter.HorizontalListViewAdapter;
import com.selbetor.chatui.adapter.ReceiveOrderAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.R;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.chatui.observer.AppInstallResult;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.DoubleClickExitHelper;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UpdateInfoService;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.enumutil.OrderStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MainFunctionActivity extends BaseFragmentActivity implements Observer, AppInstallResult{
	private Doctor doctor;
	private TextView title;
	private SlidingMenu slidingMenu;
	private TextView noRequestsText;

	private RecyclerView horizLVWait;
	private HorizontalListViewAdapter horizWaitAdapter;

	private RecyclerView horizLVDiag;
	private HorizontalLVingAdapter horizDiagAdapter;

	private ReceiveOrderAdapter receiveAdapter;
	private RecyclerView receiveOrder;
	private RelativeLayout errorItem;
	private TextView errorText;
	/**
	 * Set once the conflict dialog has been requested; onResume and onNewIntent check it so a
	 * "conflict" intent extra shows the dialog only once per activity instance.
	 */
	private boolean isConflictDialogShow;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	/**
	 * Receives this activity both as context and as the AppInstallResult whose installApk performs
	 * the install step.
	 */
	private UpdateInfoService updateInfoService;
	/**
	 * Shared by the group sync task, which uses it as a spinner, and by downFile, which switches
	 * it to a horizontal bar; that style stays set afterwards.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout titleUnreadRL;
	private AppNotificationMessageDao notificationMessgeDao;
	private MyConnectionListener easeConnListener;
	/**
	 * Kept so onDestroy can dismiss conflictDialog; the OK button clears it.
	 */
	private Builder conflictBuilder;
	private AlertDialog conflictDialog;

	private final int REFLUSH_ORDER_PLACE = 99;
	private final int REFLUSH_ORDER_ACCEPT = 100;
	private final int REFLUSH_RECEIVE_TREAT = 98;
	private final int UPDATA_VERSION = 102;
	
	private boolean isConflict = false;
	/**
	 * Recreated in every onStart because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_function);
		notificationMessgeDao = AppNotificationMessageDao.getIntance();
		doctor = AppDoctorApplication.getInstance().getDoctor();
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		updateInfoService = new UpdateInfoService(this, this);
		progressDialog = new ProgressDialog(this);
		easeConnListener = new MyConnectionListener();

		// initView must run first, because initData sets layout managers and adapters on the views
		// it finds. onStart later relies on the adapters that initData creates.
		initView();
		initData();
		initEaseMo();
		
		// 设置侧滑菜单
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.menu_frame);
		// The menu layout's frame is filled with SideMenuFragment, so the side menu content comes
		// from that fragment.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new SideMenuFragment())
				.commit();

		ImageView slidingMenuBtn = (ImageView) findViewById(R.id.sliding_menu_btn);
		// onTouch calls showMenu for every touch event on the button and returns true, so each
		// event is consumed here.
		slidingMenuBtn.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				slidingMenu.showMenu();
				return true;
			}
		});
		
		// 未认证
		if (doctor != null) {
			// A doctor who is not yet proved only gets a notice dialog; the rest of the screen
			// still loads.
			if (!doctor.isProved()) {
				isWait("您还未通过认证，请等待");
			}
		}
		
		//检查版本
		if(HXPreferenceUtils.getInstance().getSettingUpdate()){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppVersion version = UIHelper.checkVersion(MainFunctionActivity.this);
				Message msg = handler.obtainMessage(UPDATA_VERSION);
				if(version != null ){
					msg.obj = version;
					handler.sendMessage(msg);
				}
			}
		}).start();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (doctor != null) {
			if (doctor.getName() != null) {
				title.setText("心电专家 " + doctor.getName());
			} else {
				title.setText("我的心电专家");
			}
		}
		
		horizWaitAdapter = new HorizontalListViewAdapter(this);
		horizDiagAdapter = new HorizontalLVingAdapter(this);

		receiveAdapter = new ReceiveOrderAdapter(this);

		horizLVWait.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		horizLVDiag.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		receiveOrder.setLayoutManager(new LinearLayoutManager(this));
		horizLVWait.setAdapter(horizWaitAdapter);
		horizLVDiag.setAdapter(horizDiagAdapter);

		receiveOrder.setAdapter(receiveAdapter);

		// 点击事件
		horizDiagAdapter.setOnItemClickListener((view, order, position) -> {
				
				if(!CommonUtils.isNetWorkConnected(MainFunctionActivity.this)){
					UIToast.showToast(MainFunctionActivity.this, "网络不可用", 2);
				}else{
				if (order != null) {
					// 进入医患聊天
					Intent intent = new Intent(MainFunctionActivity.this,
							ChatActivity.class);
					intent.putExtra("order", order);
					intent.putExtra("userId", order.getPatientEasename());
					intent.putExtra("chatType", 1);
					startActivity(intent);

				}}

		});
	}

	private void initEaseMo() {
		// Paired with removeConnectionListener in onDestroy; the same listener instance is passed
		// to both.
		EMClient.getInstance().addConnectionListener(easeConnListener);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		titleUnreadRL = (RelativeLayout) findViewById(R.id.title_main_menu_layout);
		horizLVWait = (RecyclerView) findViewById(R.id.main_patient_lv);
		horizLVDiag = (RecyclerView) findViewById(R.id.main_patient_ing_lv);
		receiveOrder = (RecyclerView) findViewById(R.id.main_receive_order);
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		noRequestsText = (TextView) findViewById(R.id.main_function_text_msg2);
	}

	/**
	 * 我的患者
	 * 
	 * @param view
	 */
	public void showOrders(View view) {

		// Re-reads the doctor from the application, since login state can change after onCreate,
		// and updates the field.
		doctor = AppDoctorApplication.getInstance().getDoctor();
		if (doctor == null) {
			isWait("请您重新登录");
		} else {
			// 进入我的患者，入参：证件号 id
			Intent intent = new Intent(this, MyPatientActivity.class);
			intent.putExtra("id", doctor.getIdCardNo());
			startActivity(intent);
		}
	}

	/**
	 * 心电咨询
	 * 
	 * @param view
	 */
	public void onChatButtonClicked(View view) {
		Intent intent = new Intent(this, OrderListActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置
	 * 
	 * @param view
	 */
	public void onSettingButtonClicked(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的财务
	 * 
	 * @param view
	 */
	public void onMyFinanceButtonClicked(View view) {
		Intent intent = new Intent(this, MyFinanceActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的通知
	 * 
	 * @param view
	 */
	public void onMyNotificationButtonClicked(View view) {
		Intent intent = new Intent(this, MyNotificationActivity.class);
		startActivity(intent);
	}

	/**
	 * 医师交流按钮
	 * 
	 * @param view
	 */
	public void onDoctorChatButtonClicked(View view) {
		Doctor currentDoctor = AppDoctorApplication.getInstance().getDoctor();
		if (currentDoctor == null) {
			isWait("请您重新登录");
		} else if (currentDoctor != null) {
			if (currentDoctor.isProved() == false) {
				isWait("您还未通过认证，请等待");
			} else {
				// Only a proved doctor reaches the sync task, which opens the group chat when it
				// finishes.
				new SynchGroupMembersTask().execute();
			}
		}
	}

	/**
	 * 个人信息配置
	 * 
	 * @param view
	 */
	public void onMyProfileButtonClicked(View view) {
		Intent intent = new Intent(this, MyProfileActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的点评
	 * 
	 * @param view
	 */
	public void getMyComments(View view) {
		Intent intent = new Intent(this, OrderCommentsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		// Observable.addObserver ignores an observer that is already registered, so adding on
		// every onStart does not duplicate it; onDestroy removes it.
		NoticeMessageObserver.getInstance().addObserver(this);
		// 订单列表刷新
		horizWaitAdapter.setOrderList(OrderDao.getIntance().findPacedOrders());
		horizDiagAdapter.setOrderList(OrderDao.getIntance().findAcceptOrders());

		// 消息刷新
		List<AppNotificationMessage> appMsgs = notificationMessgeDao
			.getDiagnosisMessagesList();
		notifyNewAppNotificationMessage(appMsgs);
		
		super.onStart();
		timer = new Timer();
		TimerTask timerTask=new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(REFLUSH_RECEIVE_TREAT);
				System.out.println("刷新一次");
			}
		};
		// First tick after 2000 ms, then every 5 * 60 * 1000 = 300000 ms (five minutes). Each tick
		// only posts REFLUSH_RECEIVE_TREAT, because the TimerTask runs on the timer's own thread
		// and must not touch views.
		timer.schedule(timerTask, 2000L, 5 * 60 * 1000L);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops ticks while the screen is hidden; onStart builds a new Timer.
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a showing conflict dialog so it does not outlive the window.
		if (conflictBuilder != null) {
			if (conflictDialog != null) conflictDialog.dismiss();
			conflictBuilder = null;
		}
		EMClient.getInstance().removeConnectionListener(easeConnListener);
		NoticeMessageObserver.getInstance().deleteObserver(this);
	}

	private void showConflictDialog() {
		isConflictDialogShow = true;
		// Logout happens before the dialog is built, so the session ends even when the activity is
		// finishing and no dialog appears.
		AppDoctorApplication.getInstance().logout();

		if (!this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								conflictBuilder = null;
								// finish() comes before starting LoginActivity, and auto_login
								// false is passed to the login screen.
								finish();
								Intent loginIntent = new Intent(
										MainFunctionActivity.this, LoginActivity.class);
								loginIntent.putExtra("auto_login",
										false);
								startActivity(loginIntent);
							}
						});
				// Not cancelable, so the OK button is the only way out of the dialog.
				conflictBuilder.setCancelable(false);
				conflictDialog = conflictBuilder.show();
				isConflict = true;
			} catch (Exception e) {
				// A failure to show the dialog is only logged; logout has already happened.
				Log.e("###", "---------color conflictBuilder error"
						+ e.getMessage());
			}

		}

	}

	/**
	 * 有新消息提醒时调用
	 */
	private void notifyNewAppNotificationMessage(List<AppNotificationMessage> appMsgs) {
		// 未读消息显示
		getUnredMsg();

		// 是否刷新列表
		if (appMsgs != null && ! appMsgs.isEmpty()) {
			// A non-empty list shows the message list and hides the placeholder text; a null or
			// empty one does the reverse.
			noRequestsText.setVisibility(View.GONE);
			receiveOrder.setVisibility(View.VISIBLE);
			receiveAdapter.setListMsgs(appMsgs);
			noRequestsText.setVisibility(View.GONE);
			receiveOrder.setVisibility(View.VISIBLE);
		} else {
			noRequestsText.setVisibility(View.VISIBLE);
			receiveOrder.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示未读消息
	 */

	private void getUnredMsg() {
		List<AppNotificationMessage> listMsgs = notificationMessgeDao
				.getUnreadExceptDiagnosisMessagesList();
		// The title badge is shown when at least one unread message outside the diagnosis type
		// exists.
		if (!listMsgs.isEmpty()) {
			titleUnreadRL.setVisibility(View.VISIBLE);
		} else {
			titleUnreadRL.setVisibility(View.GONE);
		}
	}

	public void reflushOrderPlace() {
		horizWaitAdapter.setOrderList(OrderDao.getIntance().findPacedOrders());
	}

	public void reflushOrderAccept() {
		horizDiagAdapter.setOrderList(OrderDao.getIntance().findAcceptOrders());
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFLUSH_ORDER_PLACE:
				// 刷新已发布的问诊
				reflushOrderPlace();
				break;
			case REFLUSH_ORDER_ACCEPT:
				// 刷新已接受的问诊
				reflushOrderAccept();
				break;
			case REFLUSH_RECEIVE_TREAT:
				System.out.println("Handler刷新消息");
				// 刷新待接收的问诊消息
				List<AppNotificationMessage> appMsgs = notificationMessgeDao
				.getDiagnosisMessagesList();
				notifyNewAppNotificationMessage(appMsgs);
				break;
			case UPDATA_VERSION:
				AppVersion appVersion = (AppVersion) msg.obj;
				// A finishing activity skips the dialog, since its window is closing.
				if(!MainFunctionActivity.this.isFinishing()){
					showUpdateDialog(appVersion);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();

		// A true "conflict" extra asks for the forced-logout dialog when the activity comes to the
		// foreground.
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the new intent, so this check and a later onResume
		// see its extras.
		setIntent(intent);
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		}

		// 消息刷新

		List<AppNotificationMessage> appMsgs = notificationMessgeDao
			.getDiagnosisMessagesList();
		notifyNewAppNotificationMessage(appMsgs);
		
		horizWaitAdapter.setOrderList(OrderDao.getIntance().findPacedOrders());
		horizDiagAdapter.setOrderList(OrderDao.getIntance().findAcceptOrders());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key handling delegates to the double-click helper, whose return value decides
			// whether the key is consumed.
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Order) {
			// Maps order changes by status ordinal: placed and canceled reload the placed list,
			// completed reloads the accepted list, and any other status does nothing. Each request
			// goes through the handler with a 200 ms delay.
			if (((Order) data).getStatus() == OrderStatus.placed.ordinal()) {
				handler.sendEmptyMessageDelayed(REFLUSH_ORDER_PLACE, 200L);
			} else if (((Order) data).getStatus() == OrderStatus.completed
					.ordinal()) {
				handler.sendEmptyMessageDelayed(REFLUSH_ORDER_ACCEPT, 200L);
			} else if (((Order) data).getStatus() == OrderStatus.canceled
					.ordinal()) {
				handler.sendEmptyMessageDelayed(REFLUSH_ORDER_PLACE, 200L);
			}
		}
		// Notification messages and String payloads both reload the diagnosis message list; a
		// single payload can match only one of the three instanceof checks.
		if (data instanceof AppNotificationMessage) {
			handler.sendEmptyMessageDelayed(REFLUSH_RECEIVE_TREAT, 200L);
		}
		if(data instanceof String){
			handler.sendEmptyMessageDelayed(REFLUSH_RECEIVE_TREAT, 200L);
		}
	}

	/**
	 * Shows a non-cancelable notice whose single OK button only dismisses it; used for a missing
	 * or not yet proved doctor.
	 */
	public void isWait(String message) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 同步群组成员信息
	 */
	class SynchGroupMembersTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("正在同步群组数据...");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			String groupId = HXPreferenceUtils.getInstance().getChatGroupID();

			EMGroup emGroup = null;
			try {
				// On a HyphenateException, emGroup stays null and the task ends with result 1.
				emGroup = EMClient.getInstance().groupManager().getGroupFromServer(
						groupId);
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
			if (emGroup == null) {
				// 1 marks a failed group fetch, including a HyphenateException, and 0 marks
				// success.
				return 1;
			} else {
				List<String> easeIDs = emGroup.getMembers();
				List<String> localIDs = DoctorGroupDao.getIntance()
						.getAllEaseID();
				List<String> newIDs = new ArrayList<String>();
				// A null or empty server member list saves nothing and still returns 0.
				if (easeIDs != null && !easeIDs.isEmpty()) {
					if (localIDs != null && !localIDs.isEmpty()) {
						// Equal counts are treated as already in sync and return before any IDs
						// are compared. Otherwise, for example, server [a, b, c] with local [a, b]
						// gives newIDs [c].
						if (easeIDs.size() == localIDs.size()) {
							return 0;
						} else {
							for (String id : easeIDs) {
								if (!localIDs.contains(id)) {
									newIDs.add(id);
								}
							}
						}
					} else {
						// With an empty local cache, every server member counts as new.
						newIDs.addAll(easeIDs);
					}

					// Members and head photos are fetched for newIDs only and then saved, adding
					// to what is already stored.
					List<DoctorGroupMember> newMembers = UIHelper
							.getDGMByIds(newIDs);
					List<HeadPhoto> newHeadPhotos = UIHelper
							.getHeadPhotoByIds(newIDs);

					DoctorGroupDao.getIntance().saveDoctorMemberList(newMembers);
					DoctorHeadPhotoDao.getIntance().saveHeadPhotos(newHeadPhotos);
				}
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Result 1 only adds a toast. In both cases the group chat opens with chatType 2 and
			// the stored group ID as userId.
			if (result == 1) {
				Toast.makeText(MainFunctionActivity.this, "同步数据失败", Toast.LENGTH_SHORT).show();
			}

			Intent intent = new Intent(MainFunctionActivity.this,
					ChatActivity.class);
			intent.putExtra("userId",
					HXPreferenceUtils.getInstance().getChatGroupID());
			intent.putExtra("chatType", 2);
			startActivity(intent);
		}

	}

	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			// Connection callbacks are posted to the UI thread with runOnUiThread before they
			// touch views.
			runOnUiThread(() -> errorItem.setVisibility(View.GONE));
		}

		@Override
		public void onDisconnected(int error) {
			// The second branch shows the error bar and chooses its text by whether any network is
			// present.
			runOnUiThread(() -> {
			// Signing in on another device (USER_LOGIN_ANOTHER_DEVICE) logs the user out through the
			// conflict dialog. Any other reason only shows the error bar, with text that depends on whether
			// a network is present.
			if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
				showConflictDialog();
			} else {
				errorItem.setVisibility(View.VISIBLE);

				if (NetUtils.hasNetwork(MainFunctionActivity.this)) {
					errorText.setText("连接不到聊天服务器");
				} else {
					errorText.setText("当前网络不可用，请检查网络设置");
				}

			}});
		}

	}

	private void showUpdateDialog(final AppVersion version) {
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle("版本更新提示");
		builder.setMessage(version.getNote());
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only when external storage is mounted; otherwise a toast is
				// shown instead.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					downFile(version);
				} else {
					Toast.makeText(MainFunctionActivity.this, "SD卡不可用，请插入SD卡",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();

	}

	/**
	 * 下载文件
	 * 
	 * @param version
	 */
	private void downFile(AppVersion version) {
		// Turns the shared progress dialog into a non-cancelable horizontal bar starting at 0,
		// then passes it to updateInfoService along with the version.
		progressDialog.setCancelable(false);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载最新的版本");
		progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");
		progressDialog.setProgress(0);
		progressDialog.show();

		updateInfoService.downLoadFile(version, progressDialog);
	}

	@Override
	public void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FileProvider builds a content URI for the APK under the given authority,
		// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it, and the MIME type marks
		// the file as a package archive.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(this, "com.selbetor.chatui.doctor.provider", new File(path)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
