package com.app.qizhuli.tip;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.qzl.R;

/**
 * 顶部栏的点击处理：搜索、消息入口及小红点.
 */
public class HomeTopBarListener implements View.OnClickListener {

    /**
     * 搜索框、搜索内容
     */
    private TextView tv_search;
    /**
     * 搜索内容删除
     */
    private ImageView v_search_delete;
    /**
     * 通知
     */
    private View v_message;
    /**
     * 小红点
     */
    private TextView txt_red_tip;

    /**
     * Looks up views in the given activity, so its layout must already be set. If tv_search,
     * v_delete or v_message is missing, setting its listener fails here.
     */
    public HomeTopBarListener(Activity activity) {
        tv_search = (TextView) activity.findViewById(R.id.tv_search);
        v_search_delete = (ImageView) activity.findViewById(R.id.v_delete);
        v_message = activity.findViewById(R.id.v_message);
        txt_red_tip = (TextView) activity.findViewById(R.id.txt_red_tip);
        tv_search.setOnClickListener(this);
        v_search_delete.setOnClickListener(this);
        v_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                AppController.getInstance().openSearch(null);
                break;
            case R.id.v_delete:
                tv_search.setText("");
                break;
            case R.id.v_message:
                // Opening messages hides the badge before navigating. It stays hidden until
                // showRedTip is called again.
                if (txt_red_tip.getVisibility() == View.VISIBLE) {
                    txt_red_tip.setVisibility(View.GONE);
                }
                AppController.getInstance().openMessage();
                break;
        }

    }

    /**
     * Shows the badge with the count as text, capped at 99. For example, 5 shows "5" and 150 shows
     * "99+".
     */
    public void showRedTip(int red_tip) {
        if (txt_red_tip != null) {
            txt_red_tip.setVisibility(View.VISIBLE);
            if (red_tip <= 99) {
                txt_red_tip.setText(red_tip + "");
            } else {
                txt_red_tip.setText("99+");
            }
        }
    }
}
