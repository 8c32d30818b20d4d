/*
 * Drives the doctor's home screen, which shows three lists: waiting orders, accepted orders and
 * diagnosis notifications, plus a navigation drawer and a connection-error banner. Refreshes
 * arrive from the NoticeMessageObserver callback and from a timer that runs between onStart and
 * onStop. Both go through the main-thread Handler, which reloads the lists from the DAOs.
 * Background threads check for an app update and fetch the doctor's photo, then post their results
 * back to the UI thread. The SDK connection listener and the group-member sync task share the
 * activity's views, and the sync task also shares its single ProgressDialog with the APK download.
 */
package com.selbetor.chatui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.AppManager;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.chat.ChatActivity;
import com.selbetor.chatui.activity.finance.MyFinanceActivity;
import com.selbetor.chatui.activity.mynotification.MyNotificationActivity;
import com.selbetor.chatui.activity.order.OrderListActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.activity.profile.MyInfoActivity;
import com.selbetor.chatui.activity.profile.MyPatientActivity;
import com.selbetor.chatui.activity.setting.SettingActivity;
import com.selbetor.chatui.adapter.HorizontalLVingAdapter;
import com.selbetor.chatui.adapter.HorizontalListViewAdapter;
import com.selbetor.chatui.adapter.ReceiveOrderAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.observer.AppInstallResult;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.DoubleClickExitHelper;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.utils.ToastUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.utils.UpdateInfoService;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.enumutil.OrderStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.DoctorPhoto;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.Order;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
		Observer, View.OnClickListener , AppInstallResult {

	private DrawerLayout drawerLayout;
	private TextView title;
	/**
	 * Read from the application in onCreate, and read again in onStart and before the drawer
	 * actions that need it, so a logout elsewhere shows up as null here.
	 */
	private Doctor doctor;
	/**
	 * Cached head photo, loaded by getPhoto under the key "doc_doc" plus the doctor's ID card
	 * number.
	 */
	private DoctorPhoto doctorPhoto;
	/**
	 * Receives every back-key press from onKeyDown.
	 */
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private UpdateInfoService updateInfoService;
	/**
	 * One dialog serves both the APK download progress and the group-member sync, so each caller
	 * sets its own message before showing it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The waiting-order list uses this adapter and the accepted-order list uses the next one; the
	 * third adapter feeds the vertical notification list.
	 */
	private HorizontalListViewAdapter horizWaitAdapter;
	private HorizontalLVingAdapter horizDiagAdapter;
	private ReceiveOrderAdapter receiveAdapter;
	private RecyclerView horizLVWait, horizLVDiag;
	/**
	 * Dot that is visible only while unread messages other than diagnosis ones exist, as set by
	 * getUnredMsg.
	 */
	private ImageView unReadMsg;

	private ImageView slidMenuImg;
	private NavigationView navigationView;
	private ImageView myPhotoIMG;
	private TextView myNameTV, myPhoneTV;


	/**
	 * Connection-error banner, shown or hidden only by MyConnectionListener.
	 */
	private RelativeLayout errorItem;
	private TextView errorText;
	/**
	 * Registered with the chat SDK in onCreate and removed in onDestroy, so it stays active while
	 * the activity sits in the back stack.
	 */
	private MyConnectionListener easeConnListener;

	/**
	 * A new Timer is made in each onStart and cancelled in onStop, so polling runs only while the
	 * screen is visible.
	 */
	private Timer timer;
	/**
	 * Set by installApk just before installApkMethed reads it to build the install Uri.
	 */
	private String apkFilePath;
	private RecyclerView receiveOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = findViewById(R.id.drawer_layout);
		title = findViewById(R.id.title_name);
		horizLVWait = findViewById(R.id.main_patient_lv);
		horizLVDiag = findViewById(R.id.main_patient_ing_lv);
		receiveOrder = findViewById(R.id.main_receive_order);
		navigationView = findViewById(R.id.nav_view);

		// The drawer header is a separate view, so its photo, name and phone widgets must be
		// looked up through it and not through the activity.
		View headerView = navigationView.getHeaderView(0);
		myPhotoIMG = headerView.findViewById(R.id.slidmenu_docimg);
		myNameTV = headerView.findViewById(R.id.slidmenu_name);
		myPhoneTV = headerView.findViewById(R.id.slidmenu_phone);

		horizWaitAdapter = new HorizontalListViewAdapter(this);
		horizDiagAdapter = new HorizontalLVingAdapter(this);
		receiveAdapter = new ReceiveOrderAdapter(this);

		horizLVWait.setAdapter(horizWaitAdapter);
		horizLVDiag.setAdapter(horizDiagAdapter);
		receiveOrder.setAdapter(receiveAdapter);

		// Each RecyclerView needs its own LayoutManager instance; the two patient lists scroll
		// horizontally and the notification list scrolls vertically.
		LinearLayoutManager waitManager = new LinearLayoutManager(this);
		waitManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		horizLVWait.setLayoutManager(waitManager);

		LinearLayoutManager diagManager = new LinearLayoutManager(this);
		diagManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		horizLVDiag.setLayoutManager(diagManager);

		LinearLayoutManager receiveManager = new LinearLayoutManager(this);
		receiveManager.setOrientation(LinearLayoutManager.VERTICAL);
		receiveOrder.setLayoutManager(receiveManager);

		errorItem = findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		unReadMsg = findViewById(R.id.main_unmsg_count);
		unReadIMG = findViewById(R.id.main_unmsg_img);

		navigationView.setNavigationItemSelectedListener(this);

		doctor = AppDoctorApplication.getInstance().getDoctor();
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		// The activity passes itself as the AppInstallResult, and installApk is called back
		// through that interface.
		updateInfoService = new UpdateInfoService(this, this);
		progressDialog = new ProgressDialog(this);
		easeConnListener = new MyConnectionListener();
		slidMenuImg = findViewById(R.id.title_menu_btn);

		slidMenuImg.setOnClickListener(this);
		unReadIMG.setOnClickListener(this);

		MainActivity mContext = this;
		// The version check runs off the UI thread; its result is shown only after the Handler
		// delivers it on the main thread.
		new Thread(() -> {
			AppVersion appVersion = UIHelper.checkVersion(mContext);
			Message msg = handler.obtainMessage(UPDATA_VERSION);
			// A null version means there is nothing to offer, so the thread ends without sending
			// the message it obtained.
			if (appVersion == null) {
				return;
			}
			msg.obj = appVersion;
			handler.sendMessage(msg);

		}).start();

		// SDK callbacks arrive on non-UI threads, so the listener switches back with
		// runOnUiThread.
		EMClient.getInstance().addConnectionListener(easeConnListener);

		// Tapping an accepted order opens a one-to-one chat (chatType 1) with the patient's ease
		// name as userId; group chat uses chatType 2 instead.
		horizDiagAdapter.setOnItemClickListener((view, order, position) -> {

			if (!CommonUtils.isNetWorkConnected(mContext)) {
				UIToast.showToast(mContext, "网络不可用", 2);
				return;
			}

			if (order == null) {
				return;
			}
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("chatType", 1);
			intent.putExtra("userId", order.getPatientEasename());
			mContext.startActivity(intent);
		});

		// Must run after doctor is read above, because the photo lookup needs the doctor's ID card
		// number.
		getPhoto();
	}

	@Override
	protected void onStart() {
		super.onStart();
		/**
		 * 添加监听的观察者
		 */
		NoticeMessageObserver.getInstance().addObserver(this);
		// The lists are reloaded on every onStart, so changes made in other screens appear when
		// the user returns.
		horizWaitAdapter.setOrderList(OrderDao.getIntance().findPacedOrders());
		horizDiagAdapter.setOrderList(OrderDao.getIntance().findAcceptOrders());
		notifyNewAppNotificationMessage(AppNotificationMessageDao.getIntance().getDiagnosisMessagesList());

		// The timer thread cannot touch views, so each tick only posts REFLUSH_RECEIVE_TREAT to
		// the Handler.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(REFLUSH_RECEIVE_TREAT);
				System.out.println("刷新一次");
			}
		};
		// First tick after 2000 ms, then every 5 * 60 * 1000 = 300000 ms, which is five minutes.
		timer.schedule(timerTask, 2000, 5 * 60 * 1000);//设定指定的时间time,此处为2000毫秒

		// Re-read here so that the title, drawer name and phone follow profile edits. A doctor
		// without a name gets the generic title, and the drawer name is left unchanged.
		doctor = AppDoctorApplication.getInstance().getDoctor();
		if (doctor != null) {
			if (!doctor.isProved()) {
				isWait("您还未通过认证，请等待");
			}
			if (TextUtils.isEmpty(doctor.getName()))
				title.setText("我的心电专家");
			else {
				title.setText("心电专家 " + doctor.getName());
				myNameTV.setText(doctor.getName());
			}
			if (!TextUtils.isEmpty(doctor.getCellPhone()))
				myPhoneTV.setText(doctor.getCellPhone());
		}
	}

	// 通知监听轮询取消
	@Override
	protected void onStop() {
		super.onStop();
		// Without this cancel, the next onStart would add a second timer and the old one would
		// keep posting while the screen is hidden.
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener and the observer are both removed here to match their registration, so no
		// callback reaches a destroyed activity.
		EMClient.getInstance().removeConnectionListener(easeConnListener);
		/**
		 * 删除监听的观察者
		 */
		NoticeMessageObserver.getInstance().deleteObserver(this);

	}

	// 处理侧滑事件
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// The patient list and group chat both need a logged-in doctor; a null doctor shows the
		// re-login dialog and leaves the drawer open by returning false.
		if (id == R.id.nav_mypatient) {
			doctor = AppDoctorApplication.getInstance().getDoctor();
			if (doctor == null) {
				finishALlDialog(this, "验证已过期，请重新登录");
				return false;
			}
			Intent intent = new Intent( this, MyPatientActivity.class);
			intent.putExtra("id", doctor.getIdCardNo());
			startActivity(intent);
		} else if (id == R.id.nav_myask) {
			startActivity(new Intent(this, OrderListActivity.class));
		} else if (id == R.id.nav_account) {
			startActivity(new Intent(this, MyFinanceActivity.class));
		} else if (id == R.id.nav_personifo) {
			startActivity(new Intent(this, MyInfoActivity.class));
		} else if (id == R.id.nav_set) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (id == R.id.nav_groupchat) {
			Doctor doctor = AppDoctorApplication.getInstance().getDoctor();
			if (doctor == null) {
				finishALlDialog(this, "验证已过期，请重新登录");
				return false;
			}

			// Group chat also requires a verified doctor. The sync task opens the chat when it
			// finishes.
			if (doctor != null && !doctor.isProved()) {
				isWait("您还未通过认证，请等待");
				return false;
			}
			new SynchGroupMembersTask().execute();
		}

		// The drawer closes only on the paths that return true.
		drawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Message codes for the Handler: the observer sends the three refresh codes and the version
	 * thread sends UPDATA_VERSION.
	 */
	final int REFLUSH_ORDER_PLACE = 99;
	final int REFLUSH_ORDER_ACCEPT = 100;
	final int REFLUSH_RECEIVE_TREAT = 98;
	final int UPDATA_VERSION = 102;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Reloads diagnosis notifications; notifyNewAppNotificationMessage also refreshes
				// the unread dot.
				case REFLUSH_RECEIVE_TREAT:
					System.out.println("Handler刷新消息");
					List<AppNotificationMessage> diagnosisMessagesList =
							AppNotificationMessageDao.getIntance().getDiagnosisMessagesList();
					notifyNewAppNotificationMessage(diagnosisMessagesList);

					break;
				case REFLUSH_ORDER_PLACE:
					reflushOrderPlace();
					break;
				case REFLUSH_ORDER_ACCEPT:
					reflushOrderAccept();
					break;
				case UPDATA_VERSION:
					AppVersion appVersion = (AppVersion) msg.obj;
					// A dialog cannot be shown on a finishing activity, so a version result that
					// arrives late is dropped.
					if (!isFinishing()) {
						showUpdateDialog(appVersion);
					}
					break;
			}

		}
	};

	/**
	 * 通知更新待诊断患者
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Placed and canceled orders both change the waiting list, and a completed order changes
		// the accepted list. Any other status triggers nothing, and each refresh is posted 200 ms
		// later on the main thread.
		if (arg instanceof Order) {
			Order order = (Order) arg;
			if (order.getStatus() == OrderStatus.placed.ordinal()) {
				handler.sendEmptyMessageDelayed(REFLUSH_ORDER_PLACE, 200);
			} else if (order.getStatus() == OrderStatus.completed.ordinal()) {
				handler.sendEmptyMessageDelayed(REFLUSH_ORDER_ACCEPT, 200);
			} else if (order.getStatus() == OrderStatus.canceled.ordinal()) {
				handler.sendEmptyMessageDelayed(REFLUSH_ORDER_PLACE, 200);
			}
		}
		// Any notification object or any String argument leads to the same notification reload.
		if (arg instanceof AppNotificationMessage) {
			handler.sendEmptyMessageDelayed(REFLUSH_RECEIVE_TREAT, 200);
		}
		if (arg instanceof String) {
			handler.sendEmptyMessageDelayed(REFLUSH_RECEIVE_TREAT, 200);
		}
	}

	/**
	 * Hides the notification list when it is empty or null, and shows and fills it otherwise.
	 */
	private void notifyNewAppNotificationMessage(List<AppNotificationMessage> diaMsg) {
		//获取未读消息
		getUnredMsg();

		// The unread dot is updated above before this early return, so it stays current even when
		// there are no diagnosis messages.
		if (diaMsg == null || diaMsg.isEmpty()) {

			receiveOrder.setVisibility(View.GONE);
			return;
		}
		receiveOrder.setVisibility(View.VISIBLE);
		receiveAdapter.setListMsgs(diaMsg);
		receiveOrder.setVisibility(View.VISIBLE);
	}

	private ImageView unReadIMG;

	/**
	 * Relies on the DAO returning a list and never null, because isEmpty is called on it directly.
	 */
	private void getUnredMsg() {
		List<AppNotificationMessage> unreadExceptDiagnosisMessagesList = AppNotificationMessageDao.getIntance().getUnreadExceptDiagnosisMessagesList();
		if (!unreadExceptDiagnosisMessagesList.isEmpty()) {
			unReadMsg.setVisibility(View.VISIBLE);
		} else unReadMsg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The menu icon toggles the drawer, closing it if it is open and opening it otherwise.
		if (v == slidMenuImg) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
		}

		if (v == unReadIMG) {
			startActivity(new Intent(this, MyNotificationActivity.class));
		}
	}

	@Override
	public void installApk(String path) {
		apkFilePath = path;
		installApkMethed();
	}

	/**
	 * 通知主页工作表刷新数据（待接诊）
	 */
	public void reflushOrderPlace() {
		horizWaitAdapter.setOrderList(OrderDao.getIntance().findPacedOrders());
	}

	/**
	 * 通知主页工作表刷新数据（已接诊）
	 */
	public void reflushOrderAccept() {
		horizDiagAdapter.setOrderList(OrderDao.getIntance().findAcceptOrders());
	}

	/**
	 * 更新Dialog
	 *
	 * @param appVersion
	 */
	private void showUpdateDialog(final AppVersion appVersion) {
		// The dialog cannot be cancelled and has a single button, so the user can close it only by
		// choosing to update.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新提示");
		builder.setMessage(appVersion.getNote());
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", (dialog, which) -> {
			String state = Environment.getExternalStorageState();
			// The download needs mounted external storage; otherwise only a toast is shown, and
			// the dialog still closes because its button was pressed.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				downFile(appVersion);
			} else {
				ToastUtil.showShort(MainActivity.this, "SD卡不可用，请插入SD卡");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Resets the progress bar to 0 and switches it to horizontal style, then hands the dialog to
	 * the service together with the version to download.
	 */
	private void downFile(AppVersion appVersion) {
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载最新的版本");
		progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");
		progressDialog.setProgress(0);
		progressDialog.show();
		updateInfoService.downLoadFile(appVersion, progressDialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key goes to the helper, and its return value decides whether the event
			// is consumed.
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}


	@SuppressLint("HandlerLeak")
	private void getPhoto() {
		// Without an ID card number there is no cache key and no server lookup, so the drawer
		// photo keeps its default image.
		if (doctor == null || doctor.getIdCardNo() == null) {
			return;
		}
		doctorPhoto = (DoctorPhoto) CacheManager.readObject(this, "doc_doc" + doctor.getIdCardNo());
		// A cached photo is decoded, cropped to a circle and used straight away, and no server
		// lookup is made.
		if (doctorPhoto != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(doctorPhoto.getPhoto(), 0, doctorPhoto.getPhoto().length);
			myPhotoIMG.setImageBitmap(ImageUtils.createCircleImage(bitmap, 60, true));
			return;
		}
		// This Handler treats what 10 as a fetched photo and anything else as a failed fetch; it
		// is bound to the UI thread, where getPhoto runs.
		Handler patientHeadPhotoHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 10) {
					DoctorPhoto photo = (DoctorPhoto) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(photo.getPhoto(), 0, photo.getPhoto().length);
					myPhotoIMG.setImageBitmap(ImageUtils.createCircleImage(bitmap, 60, true));
					// The fetched photo is cached under the same key that the read above uses, so
					// the next launch takes the cached path.
					boolean result = CacheManager.saveObject(MainActivity.this, photo, "doc_doc" + doctor.getIdCardNo());
					Log.e("TAG", "SideMenu医生头像缓存：" + result);
				} else {
					if (doctorPhoto != null && doctorPhoto.getPhoto() != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(doctorPhoto.getPhoto(), 0, doctorPhoto.getPhoto().length);
						myPhotoIMG.setImageBitmap(ImageUtils.createCircleImage(bitmap, 60, true));
					}
				}
			}
		};
		// The lookup passes the cached photo's version when one exists, and null otherwise.
		new Thread(() -> {
			DoctorPhoto photo;
			if (doctorPhoto != null) {
				photo = UIHelper.getPhotoVersion(doctor.getIdCardNo(), doctorPhoto.getVersion());
			} else {
				photo = UIHelper.getPhotoVersion(doctor.getIdCardNo(), null);
			}
			Message msg = new Message();
			// A response counts as usable only if both the object and its photo bytes are present;
			// otherwise code 11 is sent.
			if (photo != null && photo.getPhoto() != null) {
				msg.what = 10;
				msg.obj = photo;
			} else {
				msg.what = 11;
			}
			patientHeadPhotoHandler.sendMessage(msg);
		}).start();

	}

	@TargetApi(Build.VERSION_CODES.O)
	private void installApkMethed() {


		// Chooses how the APK is exposed by SDK level, then starts the system viewer for the
		// package MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//版本在7.0以上是不能直接通过uri访问的 7.0 以后需要通过FileProvider来获得，具体方法如下
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From API 24 (N) on, the file is shared through the FileProvider authority, and
			// FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
			Uri apkUri = FileProvider.getUriForFile(this, "com.selbetor.chatui.doctor.provider", new File(apkFilePath));
			//添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean canInstall = getPackageManager().canRequestPackageInstalls();
			if (canInstall) {
				Uri apkUri = FileProvider.getUriForFile(this, "com.selbetor.chatui.doctor.provider", new File(apkFilePath));
				//添加这一句表示对目标应用临时授权该Uri所代表的文件
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			} else {
				UIToast.showToast(this, "没有安装权限，安装失败。", 1);
				startInstallPermissionSettingActivity();
				return;
			}

		} else {
			// Below API 24 a plain file Uri is passed.
			intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
		}
		startActivity(intent);

	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startInstallPermissionSettingActivity() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * 同步群成员的task
	 */
	class SynchGroupMembersTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Shows the shared progress dialog with the sync message while the member lists are
		 * compared in the background.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("正在同步群组数据...");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Reads the group ID from preferences and fetches the group from the chat server; a
			// server exception leaves group null, which yields result 1.
			String groupid = HXPreferenceUtils.getInstance().getChatGroupID();
			EMGroup group = null;
			try {
				group = EMClient.getInstance().groupManager().getGroupFromServer(groupid);
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
			if (group == null) return 1;

			List<String> serverGroupMemberList = group.getMembers();

			List<String> localGroupMemberList = DoctorGroupDao.getIntance().getAllEaseID();

			List<String> demandEasIDList = new ArrayList<>();

			//无群组成员
			if (serverGroupMemberList == null || serverGroupMemberList.isEmpty()) {
				// An empty member list on the server counts as success, and nothing is fetched.
				return 0;
			}

			//本地无群组
			if (localGroupMemberList == null || localGroupMemberList.isEmpty()) {
				// With nothing stored locally, every server member is fetched. With local data,
				// only server IDs missing locally are fetched: server [a, b, c] and local [a] give
				// [b, c]. Local IDs that are absent on the server are kept.
				demandEasIDList.addAll(serverGroupMemberList);
			} else {
				//两边都有数据
				if (localGroupMemberList.containsAll(serverGroupMemberList)) return 0;
				for (String easeid : serverGroupMemberList) {
					if (!localGroupMemberList.contains(easeid)) {
						demandEasIDList.add(easeid);
					}
				}
			}
			// Member records and head photos for the missing IDs are fetched and stored in the two
			// DAOs.
			List<DoctorGroupMember> demandDoctorGroups = UIHelper.getDGMByIds(demandEasIDList);
			List<HeadPhoto> demandHeadPhotos = UIHelper.getHeadPhotoByIds(demandEasIDList);
			DoctorGroupDao.getIntance().saveDoctorMemberList(demandDoctorGroups);
			DoctorHeadPhotoDao.getIntance().saveHeadPhotos(demandHeadPhotos);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the chat opens, so it does not stay on screen behind
			// ChatActivity.
			if (progressDialog != null)
				progressDialog.dismiss();
			// Result 1 shows the failure toast, but the group chat still opens with the stored
			// group ID.
			if (result == 1)
				Toast.makeText(MainActivity.this, "同步数据失败", Toast.LENGTH_SHORT).show();
			// it is group chat
			Intent intent = new Intent(MainActivity.this, ChatActivity.class);
			intent.putExtra("userId", HXPreferenceUtils.getInstance().getChatGroupID());
			intent.putExtra("chatType", 2);
			startActivity(intent);
		}
	}

	/**
	 * Mirrors the chat SDK connection state into the error banner and handles a login from another
	 * device.
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			// The banner is hidden as soon as the SDK reports a connection again.
			runOnUiThread(() -> errorItem.setVisibility(View.GONE));
		}

		@Override
		public void onDisconnected(final int error) {
			// The finishing check runs on the UI thread, so no views or activities are touched
			// once the screen is closing.
			runOnUiThread(() -> {
			if (isFinishing()) {
				return;
			}

			// The account signed in on another device: all activities are finished, both sessions
			// are logged out, the stored password is cleared and the login page is opened. Any
			// other code shows the banner, and its text depends on whether a network is present.
			if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
				ToastUtil.showShort(MainActivity.this, "您的账号再别的设备上登录了，请注意安全");
				AppManager.getAppManager().finishAllActivity();
				AppDoctorApplication.getInstance().logout();
				EMClient.getInstance().logout(true);
				HXPreferenceUtils.getInstance().setPassword("");
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				// The banner text depends on NetUtils.hasNetwork: a network that is up but cannot
				// reach the server gets the first text, and no network gets the second.
				errorItem.setVisibility(View.VISIBLE);
				if (NetUtils.hasNetwork(MainActivity.this))
					errorText.setText("连接不到聊天服务器");
				else
					errorText.setText("当前网络不可用，请检查网络设置");
			}
			});
		}
	}
}
