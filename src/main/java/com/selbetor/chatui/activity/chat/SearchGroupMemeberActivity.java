/*
 * Shows a grid of doctor group members, passed in the "DGMS" extra, as search results. Tapping one
 * opens GroupDoctorActivity for that member's easeId. GridAdapter builds each cell from the
 * member's nickname, split into a name line and a hospital line. It also looks up a head photo in
 * DoctorHeadPhotoDao by easeId and falls back to the default avatar when none is stored.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.easeui.widget.EaseExpandGridView;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.HeadPhoto;

import java.util.List;

/**
 * 搜索群成员结果界面
 * <p/>
 */

public class SearchGroupMemeberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView title;
    private EaseExpandGridView gridView;

    private GridAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_dgm);

        title = (TextView) findViewById(R.id.title_name);
        gridView = (EaseExpandGridView) findViewById(R.id.search_dgm_gridview);

        title.setText("搜索结果");

        Bundle bundle = getIntent().getExtras();
        // The list goes to the adapter as is, and the adapter reads each cell's member from it by
        // position.
        List<DoctorGroupMember> list = (List<DoctorGroupMember>) bundle.getSerializable("DGMS");

        adapter = new GridAdapter(this, R.layout.grid, list);
        gridView.setAdapter(adapter);

        // 点击传递
        gridView.setOnItemClickListener(this);
    }


    /**
     * 返回
     *
     * @param v
     */

    public void back(View v) {

        finish();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's item, the same DoctorGroupMember the tapped cell
        // shows.
        DoctorGroupMember member = (DoctorGroupMember) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, GroupDoctorActivity.class);

        intent.putExtra("easeId", member.getEaseId());
        startActivity(intent);


    }

    /**
     * Holds a cell's three child views in its tag, so a recycled cell skips findViewById.
     */
    private static class ViewHolder {
        ImageView imageView;// 头像
        TextView textView;// 名称
        TextView hospitalTV;// 医院名称
    }

    //个人的数据列表适配器

    private class GridAdapter extends ArrayAdapter<DoctorGroupMember> {
        /**
         * Decode settings shared by every cell; a sample size of 1 keeps full resolution before
         * the avatar is scaled.
         */
        private BitmapFactory.Options options;

        private List<DoctorGroupMember> objects;
        private int res;

        public GridAdapter(Context context, int textViewResourceId, List<DoctorGroupMember> objects) {
            super(context, textViewResourceId, objects);

            this.objects = objects;
            this.res = textViewResourceId;

            // 图片解码参数
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPurgeable = true;
            options.inScaled = true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getContext()).inflate(res, null);

                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.hospitalTV = (TextView) convertView.findViewById(R.id.tv_hosptial);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = objects.get(position).getNickname();
            // Both texts are cleared first, so a recycled cell keeps no earlier member's.
            holder.textView.setText("");
            holder.hospitalTV.setText("");
            if (!TextUtils.isEmpty(name)) {
                // A nickname is read as a name, a space, then a hospital, so "name hospital" fills
                // both lines. A second part that is literally "null" leaves the hospital blank.
                // Only the first two parts are used, and two spaces in a row make the second part
                // empty.
                if (name.contains(" ")) {
                    String[] names = name.split(" ");
                    holder.textView.setText(names[0]);
                    holder.hospitalTV.setText(names.length > 1 && !"null".equals(names[1]) ? names[1] : "");
                } else {
                    holder.textView.setText(name);
                }
            }

            String easeId = objects.get(position).getEaseId();
            //根据id获取图片
            HeadPhoto headPhoto = DoctorHeadPhotoDao.getIntance().getHeadPhotoById(easeId);

            if (headPhoto != null && headPhoto.getPhoto() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(headPhoto.getPhoto(), 0, headPhoto.getPhoto().length, options);
                // The decoded bytes are scaled to a 55 dp square for the avatar.
                bitmap = ImageUtils.zoomBitmap(bitmap, CommonUtils.dpToPixel(55), CommonUtils.dpToPixel(55));
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // A missing photo, or one without bytes, shows the bundled default avatar.
                Bitmap bitmap = BitmapFactory.decodeResource(SearchGroupMemeberActivity.this.getResources(), R.drawable.default_avatar, options);
                holder.imageView.setImageBitmap(bitmap);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The count is the size of the list given to the constructor.
            return super.getCount();
        }


    }


}
