/*
 * Binds HotBean entries to rows showing a logo resource, an app name, a description and an install
 * label. Tapping the label parses the bean's getPageName value as a URI and opens it with
 * ACTION_VIEW, showing a toast when no activity can handle it. Row views are recycled through the
 * ViewHolder kept in each view's tag.
 */
package com.ixrevel.minganatomicalchart.ui.adapter.sub;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.R;
import com.ixrevel.minganatomicalchart.bean.HotBean;
import com.ixrevel.minganatomicalchart.ui.adapter.base.BaseInfoAdapter;
import com.ixrevel.minganatomicalchart.util.ToastUtil;

import java.util.List;

public class HotAdapter extends BaseInfoAdapter<HotBean> {
    public HotAdapter(Context context, List<HotBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * The holder is built once per inflated view and reused through the tag. Data and the click
     * listener are rebound on every call, so a recycled row never keeps the previous entry's
     * target.
     */
    @Override
    public View dealView(Context _context, List<HotBean> list, int layoutId, int position, View convertView) {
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
        private ImageView iv_logo;
        private TextView tv_app_name;
        private TextView tv_app_info;
        private TextView tv_install;

        private void initView(View convertView) {
            // The views are looked up once per row here, so initData only sets values.
            tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
            tv_app_info = (TextView) convertView.findViewById(R.id.tv_app_info);
            tv_install = (TextView) convertView.findViewById(R.id.tv_install);
            iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);

        }

        private void initData(List<HotBean> list, int position) {
            iv_logo.setImageResource(list.get(position).getImage());
            tv_app_name.setText(list.get(position).getAppName());
            tv_app_info.setText(list.get(position).getAppInfo());

            // Copied into a final local so the listener opens this position's target, even after
            // the row is later rebound to another entry.
            final String appPackageName =list.get(position).getPageName();

            tv_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.parse accepts any string, so a value that no app handles reaches
                    // startActivity and raises ActivityNotFoundException, which is caught below.
                    try {
                        Uri uri = Uri.parse(appPackageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // 无法打开时提示没有该应用
                        ToastUtil.showShort(_context,"没有该应用");
                    }
                }
            });
        }
    }
}
