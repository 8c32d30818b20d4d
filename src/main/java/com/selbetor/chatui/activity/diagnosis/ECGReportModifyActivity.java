/*
 * Lets a doctor compose and submit a manual ECG reading for one ECG record. Leaf clicks in a
 * two-root tree of labelled codes fill the two maps in ecgResultHelper and add the label to the
 * result text, and an advice dialog builds the comment from template strings plus typed text.
 * Submit runs its checks, asks for confirmation and then starts one of two AsyncTask classes, with
 * the Regular_Check extra choosing the endpoint. Each task refreshes a token on the worker thread
 * and posts the encoded maps and the comment. A reply of success marks the notification message as
 * answered (ASK) and saves it, and a result dialog then closes the screen.
 */
package com.selbetor.chatui.activity.diagnosis;

import static com.selbetor.model.util.ECGDataUtil.encodeResult;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.AdviceAdapter;
import com.selbetor.chatui.adapter.SimpleTreeAdapter;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.R;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.chatui.model.FileBean;
import com.selbetor.chatui.treeview.Node;
import com.selbetor.chatui.treeview.TreeListViewAdapter;
import com.selbetor.chatui.treeview.TreeListViewAdapter.OnTreeNodeClickListener;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.ECGDataUtil.ECGDataResultHelper;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.util.NetWorkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ECGReportModifyActivity extends BaseActivity implements OnClickListener {
	/**
	 * Tree entries, filled once by initData before the adapter is built from this list; entries
	 * added later would not be part of that build.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	private TreeListViewAdapter<FileBean> mAdapter;
	private ListView mTree;
	private TextView result, comment;
	private Button cancelBtn, submitBtn,adviceBtn;
	/**
	 * The -1 sentinel is also the default that getLongExtra returns when "ecg_id" is absent, and
	 * submit refuses to run while it is still -1.
	 */
	private long ecgDataId = -1;
	private Doctor doctor;
	private LoadingDialog loaDialog;
	private String doctorDiagResult = "";
	private AppNotificationMessageDao messageDao;
	/**
	 * Taken from the "msg" extra and may be null. Its ask status decides whether submit is blocked
	 * and whether leaving the screen hands it back with result code 902.
	 */
	private AppNotificationMessage notifyMessage;
	/**
	 * Holds the "Regular_Check" extra. In the confirm handler "yes" picks the regular upload,
	 * "yes_free" the free-check upload and "no" the plain manual upload.
	 */
	private String Regular_Check;
	/**
	 * Holds two maps keyed by node code as a string: one for entries under the 9999 root and one
	 * for all other leaves. Submission sends encodeResult of this helper, not the text shown on
	 * screen.
	 */
	ECGDataResultHelper ecgResultHelper;

	private AdviceAdapter adviceAdapter;
	/**
	 * Advice templates from a string-array resource; the Integer keys of AdviceAdapter's selection
	 * map are used as indexes into this array.
	 */
	private String[] adviceStr;
	/**
	 * Rebound each time the advice dialog is inflated, so it always points at the dialog currently
	 * open.
	 */
	private EditText dialogAdvicET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecg_report_modify);
		// Keeps the soft keyboard hidden when the screen opens, so the tree is visible first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((TextView) this.findViewById(R.id.title_name)).setText("人工心电报告分析辅助模板");
		mTree = (ListView) findViewById(R.id.ecg_rm_templet);
		result = (TextView) findViewById(R.id.ecg_rm_result);
		cancelBtn = (Button) findViewById(R.id.ecg_rm_cancel_btn);
		submitBtn = (Button) findViewById(R.id.ecg_rm_send_btn);
		adviceBtn = (Button) findViewById(R.id.ecg_rm_advice);
		comment = (TextView) findViewById(R.id.ecg_rm_commend);
		// Lets long result and advice text scroll inside the fixed-size views.
		result.setMovementMethod(ScrollingMovementMethod.getInstance());
		comment.setMovementMethod(ScrollingMovementMethod.getInstance());

		loaDialog = new LoadingDialog(this);
		// The loading dialog cannot be dismissed by the user while an upload is running.
		loaDialog.setCancelable(false);
		ecgResultHelper = new ECGDataResultHelper();
		messageDao = AppNotificationMessageDao.getIntance();
		adviceStr = getResources().getStringArray(R.array.ecgdata_advice);
		Regular_Check = getIntent().getStringExtra("Regular_Check");
		ecgDataId = getIntent().getLongExtra("ecg_id", -1);
		notifyMessage = (AppNotificationMessage) getIntent().getSerializableExtra("msg");
		// May be null; the confirm handler then falls back to the application's user name as the
		// id sent to the server.
		doctor = AppDoctorApplication.getInstance().getDoctor();
		cancelBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		adviceBtn.setOnClickListener(this);
		// Must run before the adapter is built, because the adapter is built from mDatas.
		initData();
		try {
			// The SimpleTreeAdapter constructor declares IllegalAccessException; if it throws, the
			// exception is only printed and the tree is left without an adapter.
			mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, mDatas, 0);
			mAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Only leaves record anything; clicks on inner nodes add nothing here.
					if (node.isLeaf()) {
						doctorDiagResult += node.getName();
						// nodes under the classification root go to the category map
						if (node.getpId() == 9999) {
							ecgResultHelper.getClassfy().put(String.valueOf(node.getCode()), node.getName());
						} else {
							ecgResultHelper.getResult().put(String.valueOf(node.getCode()), node.getName());
						}
						if (result.getText().toString().trim() != null) {
							// Labels are joined with a single space. Picking A and then B on an
							// empty view gives " A B", and this text is only checked for emptiness
							// at submit.
							String preStr = result.getText().toString();
							result.setText(preStr + " " + node.getName());
						} else {
							result.setText(node.getName());
						}
					}
				}
			});
			mTree.setAdapter(mAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecg_rm_cancel_btn:
			// Clears both maps and both text views together, so the text and the data sent at
			// submit start from nothing again.
			ecgResultHelper.getClassfy().clear();
			ecgResultHelper.getResult().clear();
			result.setText("");
			comment.setText("");
			break;
		case R.id.ecg_rm_send_btn:
			// The checks run in order: network, record id, empty result, advice length, already
			// answered. The first one that fails shows a toast and stops the submission.
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(ECGReportModifyActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
				return;
			}
			if (ecgDataId == -1) {
				Toast.makeText(ECGReportModifyActivity.this, "没有要修改的心电数据", Toast.LENGTH_LONG).show();
				return;
			} else if (result.getText().toString() == null || "".equals(result.getText().toString())) {
				Toast.makeText(ECGReportModifyActivity.this, "请选择分析结果", Toast.LENGTH_LONG).show();
				return;
			}
			// The length is taken after trimming and empty advice counts as 0. For example, 100
			// characters passes and 101 is rejected, while the text actually sent is the untrimmed
			// comment.
			String adStr=comment.getText().toString().trim();
			int adSize=0;
			if(!TextUtils.isEmpty(adStr)){
				adSize=adStr.length();
			}
			if(adSize>100){
				Toast.makeText(ECGReportModifyActivity.this, "建议最好不要超过100个字", Toast.LENGTH_LONG).show();
				return;
			}
			// A message already marked ASK closes the screen without sending anything.
			if (notifyMessage != null && notifyMessage.getAskStatus() == NotifyDoctorAskStatus.ASK) {
				Toast.makeText(ECGReportModifyActivity.this, "已经诊断，无需再次发送", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Disabled until the confirm dialog is cancelled or an upload task finishes, so one
			// confirmation cannot start two uploads.
			submitBtn.setEnabled(false);
			AlertDialog confirmDialog = new AlertDialog.Builder(ECGReportModifyActivity.this).setTitle("确认提交？")
					.setIcon(android.R.drawable.btn_star)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String idCard;
							if (doctor == null) {
								idCard = AppDoctorApplication.getInstance().getUserName();
							} else {
								idCard = doctor.getIdCardNo();
							}
							// The record id is passed as a string because the AsyncTask takes
							// String params; doInBackground turns it back into a long.
							if(Regular_Check.equals("yes")){
								new UploadRegularDiagnosisResultService(1).execute(idCard, String.valueOf(ecgDataId),
										encodeResult(ecgResultHelper), comment.getText().toString());
							}else if(Regular_Check.equals("yes_free")){
								new UploadRegularDiagnosisResultService(2).execute(idCard, String.valueOf(ecgDataId),
										encodeResult(ecgResultHelper), comment.getText().toString());
							}
							else if(Regular_Check.equals("no")){
							new UploadDiagnosisResultService().execute(idCard, String.valueOf(ecgDataId),
									encodeResult(ecgResultHelper), comment.getText().toString());
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancelling the confirmation sends nothing, so the button is enabled
							// again here.
							submitBtn.setEnabled(true);
						}
					}).create();
			// Not cancellable, so only the two buttons can close it, and each one either
			// re-enables submit or starts a task that does.
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			break;
		case R.id.ecg_rm_advice:
			showAdviceDialog();
			break;
		}
	}

	private void showAdviceDialog() {
		Builder dialog = new Builder(this);
		dialog.setTitle("心电建议模板");
		//获得dialog的view:
		View view = getLayoutInflater().inflate(R.layout.advice_list, null);
		dialogAdvicET=(EditText) view.findViewById(R.id.advice_editview);
		ListView adviceLV = (ListView) view.findViewById(R.id.advice_listview);
		// A new adapter is built on every open, but the selection map is read below through a
		// static accessor on AdviceAdapter rather than from this instance.
		adviceAdapter=new AdviceAdapter(this, adviceStr);
		adviceLV.setAdapter(adviceAdapter);
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Selected templates are appended in the HashMap's iteration order with no
				// separator, then the trimmed typed text. For example, templates 0 and 2 plus
				// typed "X" give adviceStr[0] + adviceStr[2] + "X", in whatever order the map
				// yields the keys.
				StringBuffer sb = new StringBuffer();
				HashMap<Integer, Boolean> map = AdviceAdapter.getIsSelected();
				if (!map.isEmpty()) {
					Iterator<Map.Entry<Integer, Boolean>> entries = map.entrySet().iterator();
					while (entries.hasNext()) {
						Map.Entry<Integer, Boolean> entry = entries.next();
						if (entry.getValue().booleanValue()) {
							sb.append(adviceStr[entry.getKey()]);
						}
					}
				}
				String typedAdvice=dialogAdvicET.getText().toString().trim();
				if(!TextUtils.isEmpty(typedAdvice)){
					sb.append(typedAdvice);
				}
				// Replaces any existing comment instead of appending to it.
				comment.setText(sb.toString());
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void back(View view) {
		// A message that is still UNASK goes back to the caller with result code 902. In every
		// other case the screen closes with no result set.
		if (notifyMessage != null && notifyMessage.getAskStatus() == NotifyDoctorAskStatus.UNASK) {
			Intent intent = new Intent();
			intent.putExtra("mess", notifyMessage);
			this.setResult(902, intent);
			finish();
		} else
			finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same hand-back as back(), for the hardware back key. The key is then still passed to
		// super, which runs its own back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && notifyMessage != null
				&& notifyMessage.getAskStatus() == NotifyDoctorAskStatus.UNASK) {
			Intent intent = new Intent();
			intent.putExtra("mess", notifyMessage);
			this.setResult(902, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plain manual upload, used when Regular_Check is "no". The params are id, record id, encoded
	 * result and comment, in that order.
	 */
	public class UploadDiagnosisResultService extends AsyncTask<String, Void, ResultPassHelper> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before doInBackground runs and dismissed in onPostExecute.
			loaDialog.setLoadText("正在提交...");
			loaDialog.show();
		}

		@Override
		protected ResultPassHelper doInBackground(String... params) {
			// params[1] is the record id that was turned into a string at execute time.
			return uploadDiagnosisResult(params[0], Long.valueOf(params[1]), params[2], params[3]);
		}

		@Override
		protected void onPostExecute(ResultPassHelper status) {
			// Re-enabled on every outcome, so the doctor can retry after a failure.
			submitBtn.setEnabled(true);
			if (loaDialog != null && loaDialog.isShowing()) {
				loaDialog.dismiss();
			}
			// Null means that either the token refresh returned null or the network call threw,
			// since uploadDiagnosisResult returns null in both cases.
			if (status == null) {
				Toast.makeText(ECGReportModifyActivity.this, "没有提交成功，请重试！", Toast.LENGTH_LONG).show();
			} else {
				// Only a reply named "success" marks the message as answered and saves it, so a
				// failed report can be sent again.
				if (notifyMessage != null && "success".equals(status.getName())) {
					notifyMessage.setAskStatus(NotifyDoctorAskStatus.ASK);
					messageDao.updateMessage(notifyMessage);
				}
				// Unlike the regular task, this path judges the reply by getName() and closes
				// through diagnosisResult, which sets no activity result.
				diagnosisResult(status);
			}
		}
	}

	/**
	 * Runs without the loading dialog and judges success by getValue() rather than getName(). Both
	 * outcomes close through showResultDialog, which returns result code 902.
	 */
	public class UploadRegularDiagnosisResultService extends AsyncTask<String, Void, ResultPassHelper> {

		/**
		 * 1 selects the regular-check endpoint and 2 the free-check endpoint. Any other value
		 * makes no call and returns null, which shows the retry toast.
		 */
		private int type = 0;

		public UploadRegularDiagnosisResultService(int type) {
			this.type = type;
		}

		@Override
		protected ResultPassHelper doInBackground(String... params) {
			ResultPassHelper rph = null;
			if (type == 1)
				rph = uploadRegularDiagnosis(params[0], Long.valueOf(params[1]), params[2], params[3]);
			else if (type == 2)
				rph = uploadFreeCheckDiagnosis(params[0], Long.valueOf(params[1]), params[2], params[3]);
			return rph;
		}

		@Override
		protected void onPostExecute(ResultPassHelper status) {
			submitBtn.setEnabled(true);
			// Null has the same two causes as in the plain task: no token, or an exception in the
			// call.
			if (status == null) {
				Toast.makeText(ECGReportModifyActivity.this, "没有提交成功，请重试！", Toast.LENGTH_LONG).show();
			} else {
				if (notifyMessage != null && "success".equals(status.getValue())) {
					notifyMessage.setAskStatus(NotifyDoctorAskStatus.ASK);
					messageDao.updateMessage(notifyMessage);
				}
				// Only a "success" value marks the message as answered; any other value is shown
				// to the doctor as the failure reason. Either way, closing the dialog returns 902
				// to the caller.
				if (!"success".equals(status.getValue())) {
					showResultDialog("友情提示", "读图提交失败\n 原因是：" + status.getValue(), notifyMessage);
				} else {
					showResultDialog("读图报告", "您已读图，已发送病人", notifyMessage);
				}
			}
		}
	}

	/**
	 * Picks the message from the reply's name and value: name "success", or name "failed" with
	 * value "not_available" or "error_occur". Any other pair, such as "failed" with "timeout",
	 * leaves the message null, so the dialog has no text.
	 */
	private void diagnosisResult(ResultPassHelper status) {
		String result = null;
		if (status.getName().equals("success")) {
			result = "您已读图，病人收到报告";
		}
		if (status.getName().equals("failed")) {
			if (status.getValue().equals("not_available")) {
				result = "读图无效";
			} else if (status.getValue().equals("error_occur")) {
				result = "发送失败";
			}
		}
		Builder builder = new Builder(this);
		builder.setTitle("结果提示");
		builder.setMessage(result);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog cannot be cancelled, so this button is the only way out. It finishes
				// without setting a result, unlike showResultDialog.
				ECGReportModifyActivity.this.finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}


	/**
	 * The dialog cannot be cancelled, so the only way out is its button. That button hands
	 * notification back with result code 902.
	 */
	private void showResultDialog(String title, String message, final AppNotificationMessage notification) {
		Builder builder = new Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// notification is the same object that onPostExecute may have just set to ASK, so
				// the caller receives the updated status; if it was null, the extra holds null.
				Intent intent = new Intent();
				intent.putExtra("mess", notification);
				ECGReportModifyActivity.this.setResult(902, intent);
				ECGReportModifyActivity.this.finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private ResultPassHelper uploadDiagnosisResult(String id_card, long ecgDataId, String encodeResult, String comment) {
		// Called from doInBackground, so the token refresh and the request both run off the UI
		// thread. A null token returns null without contacting the server.
		AuthToken token = CommonUtils.refreshToken();
		ResultPassHelper rph = null;
		if (token == null)
			return rph;
		else {
			try {
				// The API client is built on every call from the server host stored in
				// preferences, so a changed host is used on the next submit.
				SelbeTorECGData selbeTorECGData = NetWorkService.createByteApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());
				// The access token is sent as a Bearer authorization value. Any exception is
				// printed and turns into a null result.
				rph = selbeTorECGData.uploadManualDiagnosisResult("Bearer " + token.getAccess_token(), id_card, ecgDataId,
						encodeResult, comment);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rph;
		}
	}

	private ResultPassHelper uploadRegularDiagnosis(String id_card, long ecgDataId, String encodeResult,
			String comment) {
		// Same flow as uploadDiagnosisResult, against the regular-check endpoint; a missing token
		// or an exception gives null.
		AuthToken token = CommonUtils.refreshToken();
		ResultPassHelper rph = null;
		if (token == null)
			return rph;
		else {
			try {
				SelbeTorECGData selbeTorECGData = NetWorkService.createByteApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());
				rph = selbeTorECGData.uploadRegularCheckResult("Bearer " + token.getAccess_token(), id_card, ecgDataId, encodeResult,
						comment);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rph;
		}
	}
	
	private ResultPassHelper uploadFreeCheckDiagnosis(String id_card, long ecgDataId, String encodeResult,
			String comment) {
		// Same flow again, against the free-check endpoint; a missing token or an exception gives
		// null.
		AuthToken token = CommonUtils.refreshToken();
		ResultPassHelper rph = null;
		if (token == null)
			return rph;
		else {
			try {
				SelbeTorECGData selbeTorECGData = NetWorkService.createByteApi(SelbeTorECGData.class, HXPreferenceUtils.getInstance().getServerHost());
				rph = selbeTorECGData.uploadFreeCheckResult("Bearer " + token.getAccess_token(), id_card, ecgDataId,
						encodeResult, comment);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rph;
		}
	}
	
	/**
	 * 初始化树的数据
	 */
	private void initData() {
		// First root. Entries listing 9999 as their second value form its group, and the click
		// handler checks getpId() against 9999 to route their leaves to the classification map.
		mDatas.add(new FileBean(9999, 0, "ECG分类索引", 0));
		mDatas.add(new FileBean(51, 9999, "无法判断的规则心律", 1901));
		mDatas.add(new FileBean(52, 9999, "无法判断的心律", 1902));
		mDatas.add(new FileBean(73, 9999, "** 正常心电图 **", 9110));
		mDatas.add(new FileBean(74, 9999, "** 非典型心电图 **", 9120));
		mDatas.add(new FileBean(75, 9999, "** 可疑心电图 **", 9130));
		mDatas.add(new FileBean(76, 9999, "** 异常心电图 **", 9140));
		mDatas.add(new FileBean(135, 9999, "V3/V4异常Q波（心肌梗死的可能性待排）", 31131));
		mDatas.add(new FileBean(136, 9999, "V1/V2异常Q波（心肌梗死的可能性待排）", 34131));
		mDatas.add(new FileBean(137, 9999, "I/AVL/V5/V6异常Q波（心肌梗死的可能性待排）", 35131));
		mDatas.add(new FileBean(138, 9999, "II/AVF异常Q波（心肌梗死的可能性待排）", 36131));

		// Second root. Entries 2 to 9 are its category nodes, each with code 0, and the leaves
		// below them carry the codes that go into the result map.
		mDatas.add(new FileBean(1, 0, "ECG分析结果索引", 0));
		mDatas.add(new FileBean(2, 1, "心律失常", 0));
		mDatas.add(new FileBean(3, 1, "传导阻滞", 0));
		mDatas.add(new FileBean(4, 1, "心肌梗死", 0));
		mDatas.add(new FileBean(5, 1, "ST & T异常", 0));
		mDatas.add(new FileBean(6, 1, "心室肥厚", 0));
		mDatas.add(new FileBean(7, 1, "心房肥厚", 0));
		mDatas.add(new FileBean(8, 1, "心电轴异常", 0));
		mDatas.add(new FileBean(9, 1, "其它", 0));
		/*** start : 心律失常 check ***/
		mDatas.add(new FileBean(10, 2, "窦性心律", 1100));
		mDatas.add(new FileBean(11, 2, "窦性心动过速", 1120));
		mDatas.add(new FileBean(12, 2, "窦性心动过缓", 1130));
		mDatas.add(new FileBean(13, 2, "窦性心律不齐", 1102));
		mDatas.add(new FileBean(14, 2, "极端的窦性心律不齐", 1108));
		mDatas.add(new FileBean(15, 2, "房性心律", 1200));
		mDatas.add(new FileBean(16, 2, "房性心动过速", 1220));
		mDatas.add(new FileBean(17, 2, "心房颤动", 1210));
		mDatas.add(new FileBean(18, 2, "过速性心房颤动", 12101));
		mDatas.add(new FileBean(19, 2, "过缓性心房颤动", 12102));
		mDatas.add(new FileBean(20, 2, "心房颤动合并室性期前收缩或室内差异传导", 12103));
		mDatas.add(new FileBean(21, 2, "过速性心房颤动合并室性期前收缩或室内差异传导", 12108));
		mDatas.add(new FileBean(22, 2, "过缓性心房颤动合并室性期前收缩或室内差异传导", 12109));
		mDatas.add(new FileBean(23, 2, "心房扑动", 1250));
		mDatas.add(new FileBean(24, 2, "心房扑动合并室性期前收缩或室内差异传导", 12503));
		mDatas.add(new FileBean(25, 2, "心房扑动不齐", 12505));
		mDatas.add(new FileBean(26, 2, "交界性心律", 1300));
		mDatas.add(new FileBean(27, 2, "交界性心动过速", 1320));
		mDatas.add(new FileBean(28, 2, "交界性心动过缓", 1330));
		mDatas.add(new FileBean(29, 2, "室上性心律", 1400));
		mDatas.add(new FileBean(30, 2, "室上性心动过速", 1420));
		mDatas.add(new FileBean(31, 2, "室上性心动过缓", 1430));
		mDatas.add(new FileBean(32, 2, "偶发性室上性期前收缩", 1470));
		mDatas.add(new FileBean(33, 2, "频发性室上性期前收缩", 1474));
		mDatas.add(new FileBean(34, 2, "频发性室上性期前收缩形成二联律", 1475));
		mDatas.add(new FileBean(35, 2, "室性心律", 1500));
		mDatas.add(new FileBean(36, 2, "室性心动过速", 1520));
		mDatas.add(new FileBean(39, 2, "偶发性室性期前收缩", 1570));
		mDatas.add(new FileBean(40, 2, "频发性室性期前收缩", 1574));
		mDatas.add(new FileBean(41, 2, "频发性室性期前收缩形成二联律", 1575));
		mDatas.add(new FileBean(46, 2, "偶发性异位性期前收缩", 1970));
		mDatas.add(new FileBean(47, 2, "频发性异位性期前收缩", 1974));
		mDatas.add(new FileBean(48, 2, "频发性异位性期前收缩形成二联律", 1975));
		mDatas.add(new FileBean(49, 2, "AAI起搏心电图", 16006));
		mDatas.add(new FileBean(50, 2, "VVI起搏心电图", 16007));
		mDatas.add(new FileBean(196, 2, "DDD起搏心电图", 16008));
		mDatas.add(new FileBean(197, 2, "起搏心电图", 16009));
		/*** end : 心律失常 check ***/

		/*** start : 传导阻塞 check ***/
		mDatas.add(new FileBean(53, 3, "PR间期缩短", 2210));
		mDatas.add(new FileBean(54, 3, "A型WPW综合症", 2216));
		mDatas.add(new FileBean(55, 3, "B型WPW综合症", 2217));
		mDatas.add(new FileBean(56, 3, "WPW综合症", 2218));
		mDatas.add(new FileBean(57, 3, "间歇性WPW综合症", 2219));
		mDatas.add(new FileBean(58, 3, "I度房室阻滞", 2231));
		mDatas.add(new FileBean(59, 3, "II度房室阻滞，莫氏I性", 2232));
		mDatas.add(new FileBean(60, 3, "II度房室阻滞，莫氏II性", 2233));
		mDatas.add(new FileBean(63, 3, "右室传导延迟", 2420));
		mDatas.add(new FileBean(64, 3, "不完全右束支传导阻滞", 2440));
		mDatas.add(new FileBean(65, 3, "完全右束支传导阻滞", 2450));
		mDatas.add(new FileBean(66, 3, "完全右束支传导阻滞合并右室肥厚", 24501));
		mDatas.add(new FileBean(67, 3, "不完全左束支传导阻滞", 2540));
		mDatas.add(new FileBean(68, 3, "完全左束支传导阻滞", 2550));
		mDatas.add(new FileBean(69, 3, "左前分支传导阻滞", 2630));
		mDatas.add(new FileBean(70, 3, "左后分支传导阻滞", 2730));
		mDatas.add(new FileBean(71, 3, "心室内传导延迟", 2320));
		mDatas.add(new FileBean(72, 3, "心室内传导阻滞", 2330));
		/*** end : 传导阻塞 check ***/

		/*** start : 心室肥厚 check ***/
		mDatas.add(new FileBean(77, 6, "可疑右心室肥厚", 5120));
		mDatas.add(new FileBean(78, 6, "右心室肥厚", 5130));
		mDatas.add(new FileBean(79, 6, "右心室肥厚，伴ST-T改变", 5134));
		mDatas.add(new FileBean(80, 6, "左心室肥厚待排", 5211));
		mDatas.add(new FileBean(82, 6, "可疑左心室肥厚", 5222));
		mDatas.add(new FileBean(83, 6, "左心室肥厚", 5233));
		mDatas.add(new FileBean(84, 6, "左心室肥厚，伴ST-T改变", 5234));
		/*** end : 心室肥厚 check ***/

		/*** start : 心肌梗死 check ***/
		mDatas.add(new FileBean(85, 4, "前壁心肌梗死", 0));
		mDatas.add(new FileBean(86, 4, "前间壁心肌梗死", 0));
		mDatas.add(new FileBean(87, 4, "侧壁心肌梗死", 0));
		mDatas.add(new FileBean(88, 4, "下壁心肌梗死", 0));

		mDatas.add(new FileBean(89, 85, "陈旧性前壁心肌梗死待排", 3113));
		mDatas.add(new FileBean(90, 85, "亚急性前壁心肌梗死待排", 3112));
		mDatas.add(new FileBean(91, 85, "急性前壁心肌梗死待排", 3111));
		mDatas.add(new FileBean(93, 85, "可疑陈旧性前壁心肌梗死", 3123));
		mDatas.add(new FileBean(94, 85, "可疑亚急性前壁心肌梗死", 3122));
		mDatas.add(new FileBean(95, 85, "可疑急性前壁心肌梗死", 3121));
		mDatas.add(new FileBean(96, 85, "陈旧性前壁心肌梗死", 3133));
		mDatas.add(new FileBean(97, 85, "亚急性前壁心肌梗死", 3132));
		mDatas.add(new FileBean(98, 85, "急性前壁心肌梗死", 3131));

		mDatas.add(new FileBean(99, 86, "陈旧性前间壁心肌梗死待排", 3413));
		mDatas.add(new FileBean(100, 86, "亚急性前间壁心肌梗死待排", 3412));
		mDatas.add(new FileBean(101, 86, "急性前间壁心肌梗死待排", 3411));
		mDatas.add(new FileBean(102, 86, "可疑陈旧性前间壁心肌梗死", 3423));
		mDatas.add(new FileBean(103, 86, "可疑亚急性前间壁心肌梗死", 3422));
		mDatas.add(new FileBean(104, 86, "可疑急性前间壁心肌梗死", 3421));
		mDatas.add(new FileBean(105, 86, "陈旧性前间壁心肌梗死", 3433));
		mDatas.add(new FileBean(106, 86, "亚急性前间壁心肌梗死", 3432));
		mDatas.add(new FileBean(107, 86, "急性前间壁心肌梗死", 3431));

		mDatas.add(new FileBean(108, 87, "陈旧性侧壁心肌梗死待排", 3513));
		mDatas.add(new FileBean(109, 87, "亚急性侧壁心肌梗死待排", 3512));
		mDatas.add(new FileBean(110, 87, "急性侧壁心肌梗死待排", 3511));
		mDatas.add(new FileBean(111, 87, "可疑陈旧性侧壁心肌梗死", 3523));
		mDatas.add(new FileBean(112, 87, "可疑亚急性侧壁心肌梗死", 3522));
		mDatas.add(new FileBean(113, 87, "可疑急性侧壁心肌梗死", 3521));
		mDatas.add(new FileBean(114, 87, "陈旧性侧壁心肌梗死", 3533));
		mDatas.add(new FileBean(115, 87, "亚急性侧壁心肌梗死", 3532));
		mDatas.add(new FileBean(116, 87, "急性侧壁心肌梗死", 3531));

		mDatas.add(new FileBean(117, 88, "陈旧性下壁心肌梗死待排", 3613));
		mDatas.add(new FileBean(118, 88, "亚急性下壁心肌梗死待排", 3612));
		mDatas.add(new FileBean(119, 88, "急性下壁心肌梗死待排", 3611));
		mDatas.add(new FileBean(120, 88, "可疑陈旧性下壁心肌梗死", 3623));
		mDatas.add(new FileBean(121, 88, "可疑亚急性下壁心肌梗死", 3622));
		mDatas.add(new FileBean(122, 88, "可疑急性下壁心肌梗死", 3621));
		mDatas.add(new FileBean(123, 88, "陈旧性下壁心肌梗死", 3633));
		mDatas.add(new FileBean(124, 88, "亚急性下壁心肌梗死", 3632));
		mDatas.add(new FileBean(125, 88, "急性下壁心肌梗死", 3631));

		mDatas.add(new FileBean(126, 88, "陈旧性下壁及后壁心肌梗死待排", 36132));
		mDatas.add(new FileBean(127, 88, "亚急性下壁及后壁心肌梗死待排", 36122));
		mDatas.add(new FileBean(128, 88, "急性下壁及后壁心肌梗死待排", 36112));
		mDatas.add(new FileBean(129, 88, "可疑陈旧性下壁及后壁心肌梗死", 36232));
		mDatas.add(new FileBean(130, 88, "可疑亚急性下壁及后壁心肌梗死", 36222));
		mDatas.add(new FileBean(131, 88, "可疑急性下壁及后壁心肌梗死", 36212));
		mDatas.add(new FileBean(132, 88, "陈旧性下壁及后壁心肌梗死", 36332));
		mDatas.add(new FileBean(133, 88, "亚急性下壁及后壁心肌梗死", 36322));
		mDatas.add(new FileBean(134, 88, "急性下壁及后壁心肌梗死", 36312));
		/*** end : 心肌梗死 check ***/

		/*** start : ST &T 异常 check ***/
		mDatas.add(new FileBean(139, 5, "心肌缺血", 0));
		mDatas.add(new FileBean(140, 5, "心肌损伤", 0));
		mDatas.add(new FileBean(141, 5, "ST段降低", 0));
		mDatas.add(new FileBean(142, 5, "ST段抬高", 4038));
		mDatas.add(new FileBean(143, 5, "早期复极", 0));
		mDatas.add(new FileBean(144, 5, "急性心包炎", 40304));
		mDatas.add(new FileBean(145, 5, "T波变异", 0));

		mDatas.add(new FileBean(146, 139, "可疑前壁心肌缺血", 4164));
		mDatas.add(new FileBean(147, 139, "前壁心肌缺血", 4165));
		mDatas.add(new FileBean(148, 139, "可疑侧壁心肌缺血", 4564));
		mDatas.add(new FileBean(149, 139, "侧壁心肌缺血", 4565));
		mDatas.add(new FileBean(150, 139, "可疑下壁心肌缺血", 4664));
		mDatas.add(new FileBean(151, 139, "下壁心肌缺血", 4665));

		mDatas.add(new FileBean(152, 140, "可疑前壁心肌损伤", 4136));
		mDatas.add(new FileBean(153, 140, "前壁心肌损伤", 4137));
		mDatas.add(new FileBean(154, 140, "可疑侧壁心肌损伤", 4536));
		mDatas.add(new FileBean(155, 140, "侧壁心肌损伤", 4537));
		mDatas.add(new FileBean(156, 140, "可疑下壁心肌损伤", 4636));
		mDatas.add(new FileBean(157, 140, "下壁心肌损伤", 4637));
		mDatas.add(new FileBean(173, 140, "可疑前间壁心肌损伤", 4436));
		mDatas.add(new FileBean(174, 140, "前间壁心肌损伤", 4437));

		mDatas.add(new FileBean(158, 141, "ST段降低，可能为洋地黄作用", 40106));
		mDatas.add(new FileBean(159, 141, "轻度的ST段低下", 4011));
		mDatas.add(new FileBean(160, 141, "轻度的ST段低下，可能为洋地黄作用", 40116));
		mDatas.add(new FileBean(161, 141, "中度的ST段低下", 4012));
		mDatas.add(new FileBean(162, 141, "中度的ST段低下，可能为洋地黄作用", 40126));
		mDatas.add(new FileBean(163, 141, "显著的ST段低下，可能为心肌损伤", 4016));
		mDatas.add(new FileBean(164, 141, "显著的ST段低下，可能为心肌损伤或洋地黄作用", 40166));
		mDatas.add(new FileBean(165, 141, "显著的ST段低下，符合心肌损伤", 4017));
		mDatas.add(new FileBean(166, 141, "ST段J点型降低，可能正常", 4021));
		mDatas.add(new FileBean(167, 141, "ST段J点型降低", 4023));

		mDatas.add(new FileBean(168, 143, "ST段抬高，可能为早期复极综合征", 40302));
		mDatas.add(new FileBean(169, 143, "早期复极综合症", 40303));

		mDatas.add(new FileBean(170, 145, "T波高耸，可能为高血钾症", 4050));
		mDatas.add(new FileBean(171, 145, "T波异常", 4068));
		mDatas.add(new FileBean(172, 145, "非特异性的T波异常，可能为洋地黄作用", 60686));

		// Listed with 145 as its second value, so it sits in the same group as 170 to 172 even
		// though it is added after them.
		mDatas.add(new FileBean(195, 145, "ST-T异常", 4048));

		/*** end : ST &T 异常 check ***/

		/*** start : 心房肥厚check ***/
		mDatas.add(new FileBean(175, 7, "可疑右心房肥厚", 6120));
		mDatas.add(new FileBean(176, 7, "右心房肥厚", 6130));
		mDatas.add(new FileBean(177, 7, "可疑左心房肥厚", 6220));
		mDatas.add(new FileBean(178, 7, "左心房肥厚", 6230));
		/*** end : 心房肥厚check ***/

		/*** start : 心电轴异常check ***/
		mDatas.add(new FileBean(179, 8, "电轴轻度右偏", 7102));
		mDatas.add(new FileBean(180, 8, "电轴右偏", 7100));
		mDatas.add(new FileBean(181, 8, "电轴轻度左偏", 7202));
		mDatas.add(new FileBean(182, 8, "电轴左偏", 7200));
		mDatas.add(new FileBean(183, 8, "电轴重度右偏", 7300));
		mDatas.add(new FileBean(184, 8, "S1-S2-S3综合症", 7400));
		mDatas.add(new FileBean(185, 8, "QRS-T夹角异常", 7500));
		/*** end : 心电轴异常check ***/

		/*** start : 其它 check ***/
		mDatas.add(new FileBean(186, 9, "可疑慢性肺原性心脏病", 8003));
		mDatas.add(new FileBean(187, 9, "低电压", 8100));
		mDatas.add(new FileBean(188, 9, "肢导联低电压", 8101));
		mDatas.add(new FileBean(189, 9, "胸导联低电压", 8102));
		mDatas.add(new FileBean(190, 9, "右位心", 8200));
		mDatas.add(new FileBean(191, 9, "QTc间期延长", 8304));
		mDatas.add(new FileBean(192, 9, "QTc间期短缩", 8305));
		// Last entry; the tree holds exactly what initData adds here, and nothing is added later.
		mDatas.add(new FileBean(193, 9, "左右上肢电极反接", 101));
		/*** end : 其它 check ***/
	}

}
