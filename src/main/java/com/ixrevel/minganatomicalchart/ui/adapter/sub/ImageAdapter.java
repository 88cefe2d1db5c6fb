/*
 * Shows a list of image addresses as rows, each loaded by Glide with the launcher icon as
 * placeholder, and lets the user remove a row. The delete icon opens a confirmation dialog whose
 * confirm action calls the inherited deleteItem with the row's position. The adapter extends the
 * raw BaseInfoAdapter type, so list elements are only checked when cast to String.
 */
package com.ixrevel.minganatomicalchart.ui.adapter.sub;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.ui.adapter.base.BaseInfoAdapter;
import com.ixrevel.minganatomicalchart.util.DialogUtil;

import java.util.List;

public class ImageAdapter extends BaseInfoAdapter {

    private TextView btn_map;

    private RelativeLayout rl_map;

    private ListView lv_item;

    public ImageAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * The holder is created only for a newly inflated view. A recycled view returns its holder
     * from the tag and is simply rebound.
     */
    @Override
    public View dealView(Context _context, List list, int layoutId, int position, View convertView) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = View.inflate(_context, layoutId, null);
            vh = new ViewHolder();
            vh.initView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.initData(list, position);
        return convertView;
    }

    class ViewHolder {
        private ImageView iv_image;
        private ImageView iv_delete;

        private void initView(View convertView) {
            iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        }

        /**
         * position is final so the confirm callback removes the index this row was bound with.
         * Each rebind installs a new listener with the new index.
         */
        private void initData(List list, final int position) {
            // A non-String element fails here with ClassCastException.
            String image = (String) list.get(position);
            // Glide shows the placeholder until the image arrives. Loading into the same ImageView
            // again replaces any earlier request for a recycled row.
            Glide.with(_context).load(image).placeholder(R.mipmap.ic_launcher).into(iv_image);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.alertDialog(_context, "温馨提示", "确定要删除这张图片吗?", "确定", "取消", true, new DialogUtil.ReshActivity() {
                        @Override
                        public void reshActivity() {
                            deleteItem(position);
                        }
                    });
                }
            });
        }
    }
}
