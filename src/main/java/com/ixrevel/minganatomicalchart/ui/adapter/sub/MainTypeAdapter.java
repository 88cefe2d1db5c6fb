/*
 * Fills each row with a TypeBean's image resource and type label, reusing row views through a
 * ViewHolder stored in the view's tag. Only the image and text change between binds, and no
 * listeners are attached.
 */
package com.ixrevel.minganatomicalchart.ui.adapter.sub;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.TypeBean;
import com.ixrevel.minganatomicalchart.ui.adapter.base.BaseInfoAdapter;

import java.util.List;

public class MainTypeAdapter extends BaseInfoAdapter<TypeBean> {

    public MainTypeAdapter(Context context, List<TypeBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * Inflating and looking up the two child views happens only for a new view. A recycled one
     * gets its holder back from the tag.
     */
    @Override
    public View dealView(Context _context, List<TypeBean> list, int layoutId, int position, View convertView) {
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
        private ImageView iv_type_image;
        private TextView tv_type_name;

        private void initView(View convertView) {
            iv_type_image = (ImageView) convertView.findViewById(R.id.iv_type_image);
            tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
        }

        private void initData(List<TypeBean> list, int position) {
            // getImage must return a drawable resource id, since it is passed to setImageResource.
            iv_type_image.setImageResource(list.get(position).getImage());
            tv_type_name.setText(list.get(position).getType());
        }
    }
}
