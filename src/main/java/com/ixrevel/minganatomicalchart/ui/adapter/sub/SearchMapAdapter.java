/*
 * Shows HealthBean search results as plain rows of title, address and distance, reusing views
 * through a ViewHolder kept in each view's tag. Unlike HealthAdapter it attaches no click handlers
 * and shows no tag or phone icon.
 */
package com.ixrevel.minganatomicalchart.ui.adapter.sub;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HealthBean;
import com.ixrevel.minganatomicalchart.ui.adapter.base.BaseInfoAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class SearchMapAdapter extends BaseInfoAdapter<HealthBean> {
    public SearchMapAdapter(Context context, List<HealthBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * A new view is inflated and its three TextViews are found once. A recycled view is only
     * rebound to the bean at the given position.
     */
    @Override
    public View dealView(Context _context, List<HealthBean> list, int layoutId, int position, View convertView) {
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
        private TextView tv_health_title;
        private TextView tv_health_address;
        private TextView tv_health_distance;

        private void initView(View convertView) {
            tv_health_title = (TextView) convertView.findViewById(R.id.tv_health_title);
            tv_health_address = (TextView) convertView.findViewById(R.id.tv_health_address);
            tv_health_distance = (TextView) convertView.findViewById(R.id.tv_health_distance);
        }

        private void initData(List<HealthBean> list, final int position) {
            HealthBean bean = list.get(position);
            tv_health_title.setText(bean.getTitle());
            tv_health_address.setText(bean.getAddress());

            // The distance string is read as metres and divided by 1000, then printed with exactly
            // two decimals and the kilometre suffix. For example, "800" gives 0.8 and shows as
            // "0.80千米". A null or non-numeric distance makes Double.valueOf throw.
            String distance = bean.getDistance();
            double v = Double.valueOf(distance);
            double v1 = v / 1000;
            DecimalFormat df = new DecimalFormat("######0.00");
            tv_health_distance.setText(df.format(v1) + "千米");

        }
    }
}
