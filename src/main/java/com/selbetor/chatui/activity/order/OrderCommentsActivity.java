/*
 * Pages through comments on the logged-in doctor's orders, ten per page, with a zero-based page
 * index. onCreate requests page 0 once the network and login checks pass; the next button raises
 * page and starts another GetOrderCommentService, which reads page when its background work runs.
 * Each page's list is passed to the adapter, and isLastPage is set when a page comes back short or
 * empty, after which the button refuses to load more.
 */
package com.selbetor.chatui.activity.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.OrderCommentAdapter;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.OrderCommentHelper;

import java.util.List;

public class OrderCommentsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private ListView ocLV;
	private Button nextBtn;

	/**
	 * Read by GetOrderCommentService on its worker thread when the task runs, not when it is
	 * created.
	 */
	private int page = 0;
	private Doctor doctor;
	private OrderCommentAdapter ocAdapter;

	private LoadingDialog loaDialog;

	private boolean isLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comments);

		title = (TextView) findViewById(R.id.title_name);
		title.setText("评论列表");

		ocLV = (ListView) findViewById(R.id.order_comments_lv);
		nextBtn = (Button) findViewById(R.id.order_comments_nextbtn);

		doctor = AppDoctorApplication.getInstance().getDoctor();

		ocAdapter = new OrderCommentAdapter(this);
		loaDialog = new LoadingDialog(this);
		
		ocLV.setAdapter(ocAdapter);
		
		// Without a network the first request is skipped and the next-button listener is never
		// attached, so no paging is possible.
		if (!CommonUtils.isNetWorkConnected(this)){
			UIToast.showToast(this, "网络不可用", 2);
			return;
		}
		
		page = 0;

		if (doctor == null) {
			finishALlDialog(this, "验证已过期，请重新登录");
			return;
		}

		if (doctor != null) {
			new GetOrderCommentService().execute(doctor.getIdCardNo());
		}

		nextBtn.setOnClickListener(OrderCommentsActivity.this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

		/* 换页获取评论内容 */

		if (doctor == null) {
			Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
			return;
		}

		if (isLastPage) {
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			return;
		}

		// The page is raised before the request; if that page turns out empty, page stays raised,
		// but isLastPage then blocks further clicks.
		page += 1;

		new GetOrderCommentService().execute(doctor.getIdCardNo());
	}

	class GetOrderCommentService extends
			AsyncTask<String, Void, List<OrderCommentHelper>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.setLoadText("加载数据...");
			loaDialog.show();
		}

		@Override
		protected List<OrderCommentHelper> doInBackground(String... params) {
			// The page size 10 here must match the size checks in onPostExecute that detect the
			// last page.
			return UIHelper.getOrderComments(params[0], page, 10);
		}

		@Override
		protected void onPostExecute(List<OrderCommentHelper> result) {
			super.onPostExecute(result);

			if (loaDialog.isShowing()) {
				loaDialog.dismiss();
			}

			// A null first page shows only a toast and leaves isLastPage false, so the next button
			// can still try page 1.
			if (result == null && page == 0) {
				Toast.makeText(OrderCommentsActivity.this, "没有获取到数据",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Past page 0, a null or empty result marks the end, and the adapter keeps the
			// previous page's comments.
			if ((result == null || result.isEmpty()) && page != 0) {
				isLastPage = true;
				Toast.makeText(OrderCommentsActivity.this, "已经是最后一页了",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// With 7 comments on page 0, isLastPage becomes true without a toast and the 7 are
			// still shown; an empty page 0 also ends up here and is passed to the adapter.
			if (result.size() < 10 && page == 0) {
				isLastPage = true;
			}

			// A later page with, say, 4 comments is shown, marked as last, and announced with a
			// toast.
			if (result.size() < 10 && page != 0) {

				isLastPage = true;
				Toast.makeText(OrderCommentsActivity.this, "这是最后一页数据",
						Toast.LENGTH_SHORT).show();
			}

			ocAdapter.setOcs(result);
		}

	}

}
