/*
 * Shows the doctor group's members as a grid of avatar, name and hospital cells, read
 * synchronously from DoctorGroupDao, and closes at once with a toast when that list is null or
 * empty. Submitting a query searches members by nickname through the same DAO and hands any
 * matches to SearchGroupMemeberActivity; no match only shows a toast. Tapping a cell opens
 * GroupDoctorActivity with that member's easeId. initView must run before initData, because
 * initData attaches listeners and the adapter to the views that initView looks up.
 */
package com.selbetor.chatui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.widget.UIToast;
import com.selbetor.easeui.widget.EaseExpandGridView;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.HeadPhoto;

import java.io.Serializable;
import java.util.List;

/**
 * 群成员Activity(群信息中的群成员列表)
 */
public class GroupDetailActivity extends BaseActivity implements SearchView.OnQueryTextListener,AdapterView.OnItemClickListener{

	private SearchView searchView;
	/**
	 * Fetched in initData and used by onQueryTextSubmit to drop the soft keyboard after a search.
	 */
	private InputMethodManager inputMM;
	
	private EaseExpandGridView gridView;
	/**
	 * Created only when the member list is non-empty; otherwise it stays null and the activity
	 * finishes.
	 */
	private GridAdapter adapter;
	
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		initView();
		initData();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		searchView = (SearchView) findViewById(R.id.group_detail_search);
		gridView = (EaseExpandGridView) findViewById(R.id.group_detail_gridview);
		
		title.setText("群成员详情");
		// 设置搜索文本提交按钮是否可见
		searchView.setSubmitButtonEnabled(true);
	}

	private void initData() {
		inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 监听搜索框
		searchView.setOnQueryTextListener(this);
		
		List<DoctorGroupMember> members = DoctorGroupDao.getIntance().getDoctorGroupMembers();
		// A null list and an empty one are treated alike: a toast appears and the screen closes,
		// so the adapter and the click listener are never set up.
		if(members!=null&&!members.isEmpty()){
			adapter = new GridAdapter(this, R.layout.grid, members);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			hideKeyboard();	// 隐藏键盘
		}else{
			UIToast.showToast(GroupDetailActivity.this, "群组成员为空！", 1);
			finish();
		}
		
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchDoctorGroupMembers(query); // 查询用户
		
		if (inputMM != null) {
            inputMM.hideSoftInputFromWindow(
                    searchView.getWindowToken(), 0);
        }
        searchView.clearFocus();
		
		// Returning false tells SearchView the submit was not consumed, so its own default submit
		// action still runs after the search.
		return false;
	}
	
	/**
	 * 根据昵称查找相应的群成员信息
	 * @param nickname
	 */
	private void searchDoctorGroupMembers(String nickname) {
		// Matching is left to DoctorGroupDao.searchByNick; the query text is passed through
		// unchanged.
		List<DoctorGroupMember> searchLst = DoctorGroupDao.getIntance()
				.searchByNick(nickname);
		if(searchLst!=null && !searchLst.isEmpty()) {
			Intent intent = new Intent(GroupDetailActivity.this, SearchGroupMemeberActivity.class);
			// 存储查找到的群成员
			Bundle bundle = new Bundle();
			// The cast requires the DAO to return a Serializable list implementation; the
			// receiving screen reads it back under the key "DGMS".
			bundle.putSerializable("DGMS", (Serializable) searchLst);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Toast.makeText(this, "未查询到符合条件的医生", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Holds a cell's three views on the cell's tag, so findViewById runs once per inflated cell
	 * rather than on every bind.
	 */
	private static class ViewHolder {
		
		/** 头像 **/
		ImageView imageView;
		/** 昵称 **/
		TextView textView;
		/** 医院 **/
		TextView hospitalTV;
		
	}

	/**
	 * 群成员适配器类
	 *
	 */
	private class GridAdapter extends ArrayAdapter<DoctorGroupMember> {

		private int res;
		private List<DoctorGroupMember> objects;
		private BitmapFactory.Options options;
		
		public GridAdapter(Context context, int resource, List<DoctorGroupMember> objects) {
			super(context, resource, objects);
			
			this.objects = objects;
			this.res = resource;
			// Shared by every decode in getView; an inSampleSize of 1 decodes at full size with no
			// downsampling.
			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inPurgeable = true; 
			options.inScaled = true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A null convertView means a fresh cell, which is inflated and given a new holder. A
			// recycled cell reuses the holder from its tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.hospitalTV = (TextView) convertView.findViewById(R.id.tv_hosptial);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 设置昵称（格式：昵称 医院）
			String nick = objects.get(position).getNickname();
			// The nickname is split on spaces into a name and a hospital. For example, "Doc Hosp
			// Ward" shows "Doc" as the name and "Hosp" as the hospital, and anything after that is
			// dropped. A second part that is empty or the literal text "null" clears the hospital
			// text. Both texts are cleared first, so a recycled cell keeps no earlier member's.
			holder.textView.setText("");
			holder.hospitalTV.setText("");
			if(!TextUtils.isEmpty(nick)){
				if(nick.contains(" ")){
					String[] nicks =  nick.split(" ");
					if(!TextUtils.isEmpty(nicks[0])){
						holder.textView.setText(nicks[0]);
					}
					if(nicks.length>1&&!TextUtils.isEmpty(nicks[1])&&!"null".equals(nicks[1])){
						holder.hospitalTV.setText(nicks[1]);
					}else{
						holder.hospitalTV.setText("");
					}
				}else{
					holder.textView.setText(nick);
				}
			}
			
			// 获取头像
			String easeId = objects.get(position).getEaseId();
			
			// The avatar is looked up by easeId on every getView call, so each time a cell is
			// bound its photo is read and decoded again.
			HeadPhoto photo = DoctorHeadPhotoDao.getIntance().getHeadPhotoById(easeId);
			if(photo!=null&&photo.getPhoto()!=null){
				Bitmap bitmap = BitmapFactory.decodeByteArray(photo.getPhoto(), 0, photo.getPhoto().length,options);
				// Stored photos are scaled to a 55dp square. The default avatar below is shown at
				// its decoded size.
				holder.imageView.setImageBitmap(ImageUtils.zoomBitmap(bitmap, CommonUtils.dpToPixel(55), CommonUtils.dpToPixel(55)));
			}else{
				Bitmap defaultAvatar=BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar,options);
				holder.imageView.setImageBitmap(defaultAvatar);
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			// Delegates to ArrayAdapter, so the grid has one cell per member in the list passed to
			// the constructor.
			return super.getCount();
		}
		
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone does nothing; a search runs only on submit.
		return false;
	}
	
	/**
	 * 点击GridView中的某个GridViewItem
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the adapter's DoctorGroupMember at that position. Its easeId is the extra
		// that GroupDoctorActivity requires in onCreate.
		DoctorGroupMember member = (DoctorGroupMember) parent.getItemAtPosition(position);
		Intent intent = new Intent(GroupDetailActivity.this, GroupDoctorActivity.class);
		intent.putExtra("easeId", member.getEaseId());
		startActivity(intent);
	}
	
}
