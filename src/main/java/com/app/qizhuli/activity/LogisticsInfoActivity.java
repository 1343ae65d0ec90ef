/*
 * Shows the shipping status of one order product: its image, status text, express company, a
 * tracking number with a copy button, and a list of tracking entries. onCreateContent binds the
 * views and, when a FilterParam was passed, asks AppDataController for the logistics data by its
 * id. The callback from createCallback fills the header through showCompanyInfo and hands the
 * tracking entries to LogisticsContentAdapter. Without a param nothing is requested, and the
 * screen keeps its layout defaults.
 */
package com.app.qizhuli.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.QiBaseActivity;
import com.app.param.FilterParam;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.LogisticsInfoP;
import com.app.qizhuli.adapter.LogisticsContentAdapter;
import com.app.qzl.R;
import com.app.widget.CircleImageView;

/**
 * 物流信息
 */
public class LogisticsInfoActivity extends QiBaseActivity {

    private RecyclerView recyclerView;
    private LogisticsContentAdapter adapter;
    AppDataController controller;

    /**
     * Holds the callback passed to getLogisticsInfo; createCallback replaces it on each call.
     */
    private DataCallback<LogisticsInfoP> callback;

    private CircleImageView productImage;
    private TextView statusText;
    private TextView companyText;
    private TextView orderNoText;
    private TextView copyButton;

    private ImageLoader imageLoader = new ImageLoader(0);

    private FilterParam param;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logisticsinfo);

        super.onCreateContent(savedInstanceState);
        setTitle(getResString(R.string.title_logistics));
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        productImage = (CircleImageView) findViewById(R.id.img_products);

        statusText = (TextView) findViewById(R.id.txt_logistics_status);
        companyText = (TextView) findViewById(R.id.txt_logistics_company);
        orderNoText = (TextView) findViewById(R.id.txt_logistics_order_no);
        copyButton = (TextView) findViewById(R.id.txt_copy_order_no);

        controller = AppDataController.getInstance();

        recyclerView = (RecyclerView) findViewById(R.id.recy_view);
        adapter = new LogisticsContentAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        if (null != getParam()) {
            param = (FilterParam) getParam();

            controller.getLogisticsInfo((int) param.getId(), createCallback());
        }
    }

    private DataCallback<LogisticsInfoP> createCallback() {
        callback = new DataCallback<LogisticsInfoP>() {
            @Override
            public void dataCallback(LogisticsInfoP data) {
                onLogisticsLoaded(data);
            }

            public void onLogisticsLoaded(LogisticsInfoP p) {
                // A null or failed response leaves the screen unchanged; the product header and
                // the tracking list are each filled only when present, and an empty ship_info list
                // is skipped.
                if (p != null && p.isErrorNone()) {

                    if (null != p.getOrder_product()) {
                        showCompanyInfo(p.getOrder_product());
                    }

                    if (null != p.getShip_info() && p.getShip_info().
                            size() > 0) {
                        adapter.addLogistics(p.getShip_info());
                    }
                }
            }

        };
        return callback;
    }

    // 参数声明为final,供复制按钮的点击回调使用
    private void showCompanyInfo(final LogisticsInfoP.LogisticsCompanyInfo info) {
        // Each field is written only when non-empty, so a missing value keeps whatever the layout
        // shows.
        if (null != info) {
            if (!TextUtils.isEmpty(info.getProduct_icon_small())) {
                imageLoader.displayImage(
                        info.getProduct_icon_small(), productImage);
            }

            if (!TextUtils.isEmpty(info.getExpress_company_name())) {
                companyText.setText(info.getExpress_company_name());
            }
            if (!TextUtils.isEmpty(info.getExpress_no())) {
                // Long numbers are shortened for display: a 22-character number shows its first 14
                // characters plus "...", while a number of 20 characters or fewer is shown whole;
                // the copy button still copies the full number.
                if (info.getExpress_no()
                        .length() > 20) {
                    orderNoText.setText(info.getExpress_no()
                            .substring(0, 14)
                            + "...");
                } else {
                    orderNoText.setText(info.getExpress_no());
                }
                // The copy button appears only when there is a number to copy and is hidden
                // otherwise.
                copyButton.setVisibility(View.VISIBLE);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the text-only android.text.ClipboardManager and puts the full
                        // tracking number on the clipboard before the toast.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(info.getExpress_no());
                        showToast(getResString(R.string.copy_success));
                    }
                });
            } else {
                copyButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.getShip_status_text())) {
                statusText.setText(info.getShip_status_text());

            }
        }
    }
}
