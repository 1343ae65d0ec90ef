/*
 * Shows the action buttons for one order according to its status and carries out what they do. The
 * constructor hides the four status layouts under parentView, then shows one and wires its buttons
 * to this listener: status 20 shows the wait-pay layout with cancel and pay, 40 the receive layout
 * with logistics and confirm receive, 50 the complete layout with logistics and delete, and 60 the
 * return layout. onClick turns a tap into navigation through AppController, a direct
 * confirm-receive request, or a ConfirmDialog that asks before cancel or delete. All server
 * replies share one callback that hands the error reason to the subclass's showError.
 */
package com.app.qizhuli.order;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.widget.ConfirmDialog;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.OrderIndexB;
import com.app.qzl.R;
import com.app.util.LogUtil;

/**
 * 编辑订单按钮状态
 * */
public abstract class OrderActions implements View.OnClickListener {
    private OrderIndexB order;
    private AppDataController orderController;
    private DataCallback<GeneralResultP> callback;
    private String reason = "";
    private Activity activity;
    /**
     * Keys compared only against each other in showConfirm and its onConfirm to tell cancel from
     * delete.
     */
    private String cancelAction = "cancle";
    private String deleteAction = "delete";
    public static String sourceKey = "src_order_details";
    private View waitPayLayout;
    private View receiveLayout;
    private View completeLayout;
    private View returnLayout;
    /**
     * Built by the constructor in the order wait-pay, receive, complete, return; the reset loop
     * walks it to hide them all.
     */
    private View[] statusLayouts;


    public OrderActions(View parentView, OrderIndexB orderB) {
        // With a null order nothing is looked up or shown, and no button gets this listener.
        if (orderB != null) {
            // The activity current at construction; showConfirm later uses it for strings and as
            // the dialog's host.
            activity = RuntimeData.getInstance().getCurrentActivity();
            this.order = orderB;
            orderController = AppDataController.getInstance();
            initCallback();
            if (this.statusLayouts == null) {
                waitPayLayout = parentView.findViewById(R.id.layout_wait_pay);
                receiveLayout = parentView.findViewById(R.id.layout_receive_goods);
                completeLayout = parentView.findViewById(R.id.layout_complete_goods);
                returnLayout = parentView.findViewById(R.id.layout_return_money);
                statusLayouts = new View[]{waitPayLayout, receiveLayout, completeLayout, returnLayout};
            }
            // Every layout is hidden first, so at most one is visible afterwards. parentView must
            // contain all four ids, or this loop throws NullPointerException. For a status with no
            // case, such as 30, all four stay hidden and parentView's visibility is left as it
            // was.
            if (statusLayouts != null) {
                for (View v : statusLayouts) {
                    v.setVisibility(View.GONE);
                }
            }
            int status = orderB.getStatus();
            LogUtil.log("xyz","status="+status);
            switch (status) {
                // Cancel goes through a confirm dialog in onClick; pay goes straight to
                // AppController.payOrder.
                case 20:
                    parentView.setVisibility(View.VISIBLE);
                    waitPayLayout.setVisibility(View.VISIBLE);
                    TextView cancleOrder = (TextView) waitPayLayout.findViewById(R.id.txt_cancle_order);
                    TextView payMoney = (TextView) waitPayLayout.findViewById(R.id.txt_pay_money);
                    cancleOrder.setOnClickListener(this);
                    payMoney.setOnClickListener(this);
                    break;
                case 40:
                    if (TextUtils.isEmpty(reason)) {
                        parentView.setVisibility(View.VISIBLE);
                        receiveLayout.setVisibility(View.VISIBLE);
                        TextView lookLogistics = (TextView) receiveLayout.findViewById(R.id.txt_look_logistics);
                        TextView sureReceive = (TextView) receiveLayout.findViewById(R.id.txt_sure_receive);
                        if (!TextUtils.isEmpty(reason)) {
                            sureReceive.setVisibility(View.INVISIBLE);
                        }
                        lookLogistics.setOnClickListener(this);
                        sureReceive.setOnClickListener(this);
                    }
                    break;
                // Both logistics and delete are bound; delete asks for confirmation before
                // anything is sent.
                case 50:
                    parentView.setVisibility(View.VISIBLE);
                    completeLayout.setVisibility(View.VISIBLE);
                    TextView completeLogistics = (TextView) completeLayout.findViewById(R.id.txt_complete_logistics);
                    completeLogistics.setOnClickListener(this);
                    if (!TextUtils.isEmpty(reason)) {
                        completeLogistics.setVisibility(View.GONE);
                    }
                    TextView delete = (TextView) completeLayout.findViewById(R.id.txt_delete);
                    delete.setOnClickListener(this);
                    break;
                case 60:
                    parentView.setVisibility(View.VISIBLE);
                    returnLayout.setVisibility(View.VISIBLE);
                    TextView refundMoney = (TextView) returnLayout.findViewById(R.id.txt_return_money);
                    refundMoney.setOnClickListener(this);
                    break;
            }
        }

    }

    /**
     * Replaces the order that onClick reads ids from. The layouts chosen by the constructor are
     * not redone, so a new status shows no change.
     */
    public void setOrder(OrderIndexB order) {
        this.order = order;
    }


    /**
     * One callback is shared by cancel, confirm-receive and delete. The cast assumes every
     * response is a GeneralResultP. Each answer goes to showError with its error reason, which a
     * success leaves empty.
     */
    private void initCallback() {
        this.callback = new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleResult((GeneralResultP) object);
            }

            public void handleResult(GeneralResultP result) {
                if (result != null) {
                    showError(result.getError_reason());
                }
            }
        };
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Two different ids are used: getId for logistics, confirm receive and delete, and
        // getOrder_id for cancel and pay. Both go through an int cast, so values outside int range
        // do not survive intact.
        int orderId = (int) order.getId();
        if (vid == R.id.txt_cancle_order) {
            showConfirm(cancelAction, (int) order.getOrder_id());
        } else if (vid == R.id.txt_pay_money) {
            AppController.getInstance().payOrder(String.valueOf(order.getOrder_id()));
        } else if (vid == R.id.txt_look_logistics || vid == R.id.txt_complete_logistics) {
            AppController.getInstance().openLogistics(orderId);
        } else if (vid == R.id.txt_sure_receive) {
            // Confirm receive is sent at once, without a confirmation dialog.
            updateOrder(vid, orderId);
        } else if (vid == R.id.txt_delete) {
            showConfirm(deleteAction, orderId);
        }
    }

    /**
     * Picks the request by button id. The cancel id arrives only from showConfirm's onConfirm and
     * the receive id directly from onClick; any other id sends nothing.
     */
    private void updateOrder(int vid, int id) {
        if (vid == R.id.txt_cancle_order) {
            orderController.cancelOrder(id, callback);
        } else if (vid == R.id.txt_sure_receive) {
            orderController.confirmReceive(id, callback);
        }
    }

    /**
     * Chooses the message and both button labels by action, then shows the shared ConfirmDialog.
     * Only onConfirm is implemented here, so leaving the dialog any other way sends nothing.
     */
    private void showConfirm(final String action, final int orderId) {
        String message = "";
        String cancel = "";
        String confirm = "";
        if (action.equals(cancelAction)) {
            message = activity.getResources().getString(R.string.string_confirm_cancle_order);
            confirm = activity.getResources().getString(R.string.string_go_home);
            cancel = activity.getResources().getString(R.string.string_try_again_miss);
        } else if (action.equals(deleteAction)) {
            message = activity.getResources().getString(R.string.string_confirm_delete_order);
            confirm = activity.getResources().getString(R.string.string_confirm);
            cancel = activity.getResources().getString(R.string.string_cancle);
        }
        ConfirmDialog.getInstance().show(activity, null, message, cancel, confirm, new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                if (action.equals(cancelAction)) {
                    updateOrder(R.id.txt_cancle_order,orderId);
                } else if (action.equals(deleteAction)) {
                    // Delete has no branch in updateOrder, so it calls deleteOrder directly with
                    // the shared callback.
                    orderController.deleteOrder(orderId, callback);
                }
            }
        });
    }


    /**
     * Implemented by the screen using this class; it is the only way request results reach the
     * caller.
     */
    protected abstract void showError(String errorReason);
}
