/*
 * Shows the signed-in user's invite code and a server-issued QR code, and lets the user copy the
 * code, share it, or save the QR image. On create it requests the QR code. The callback keeps the
 * result for sharing, loads the image and only then enables the long press. A long press asks for
 * storage permission, and on grant a worker thread decodes the image, writes it to a file, asks
 * the media scanner to index it and posts a success message to a main-thread Handler. The decoded
 * bitmap stays in a field so later presses do not save again, and it is recycled in onDestroy.
 */
package com.app.qizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.CoreActivity;
import com.app.activity.QiBaseActivity;
import com.app.controller.DataCallback;
import com.app.controller.navigation.AppDataController;
import com.app.presenter.ImageLoader;
import com.app.helper.BitmapDecoder;
import com.app.model.protocol.SimpleResultP;
import com.app.model.protocol.UserSimpleP;
import com.app.qzl.R;
import com.app.umengShare.ShareHelper;
import com.app.util.FileUtil;
import com.app.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class QrCodeActivity extends QiBaseActivity implements View.OnClickListener,
        CoreActivity.onRequestPermissionsResult, ShareHelper.ShareCallback {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_qrcode);
        super.onCreateContent(savedInstanceState);

        controller = AppDataController.getInstance();
        // The user is read once here; initViews needs it, so this must run before initViews.
        user = controller.getCurrentUser();
        initViews();
        // The answer arrives through the callback, which fills shareResult and qrcodeUrl.
        controller.requestQrcode(createCallback());

        setOnRequestPermissionInterface(this);

        // ShareHelper is a shared instance, so this screen hands it its root view and itself as
        // callback, and detaches in onDestroy through release(this).
        ShareHelper.getInstance().setRootView(rootLayout);
        ShareHelper.getInstance().setShareCallback(this);
    }

    @Override
    protected void dynamicChangedSystemBarColor(int systemBarType) {
        // The passed bar type is ignored, so this screen always uses the QR code colour.
        super.dynamicChangedSystemBarColor(R.color.color_qrcode);
    }

    private View rootLayout;
    private TextView inviteCodeView,copyCodeView,shareView;
    private ImageView qrcodeImage;

    private UserSimpleP user;
    /**
     * Decoded copy of the QR image, filled by saveRunnable; non-null means a save already went
     * through.
     */
    private Bitmap qrcodeBitmap = null;
    /**
     * Set by showQrCode; saveRunnable downloads from this URL.
     */
    private String qrcodeUrl;
    /**
     * Built on the first share tap and reused after that.
     */
    private PopupWindow sharePopup;
    private AppDataController controller;

    void initViews(){

        // With no current user, no views are looked up and no listeners are attached.
        if(user != null) {

            rootLayout = findViewById(R.id.rl_layout);

            inviteCodeView = (TextView) findViewById(R.id.txt_invite_code);
            copyCodeView = (TextView) findViewById(R.id.txt_copy_order_no);
            qrcodeImage = (ImageView) findViewById(R.id.img_qrcode);
            shareView = (TextView) findViewById(R.id.txt_share);

            // The copy action is wired only when an invite code exists, and the code rides in the
            // view's tag for onClick to read.
            if(!TextUtils.isEmpty(user.getInvite_code())) {
                inviteCodeView.setText(user.getInvite_code());
                copyCodeView.setTag(user.getInvite_code());
                copyCodeView.setOnClickListener(this);
            }
            shareView.setOnClickListener(this);
        }
    }

    private DataCallback<SimpleResultP> callback;
    private DataCallback<SimpleResultP> createCallback(){

        callback  = new DataCallback<SimpleResultP>() {

            @Override
            public void dataCallback(SimpleResultP result) {
                handleResult(result);
            }

            public void handleResult(SimpleResultP result) {
                // Only a non-null, error-free result carrying a non-empty QR code is used; any
                // other result leaves the screen unchanged.
                if(result != null && result.isErrorNone() && ! TextUtils.isEmpty(result.getQrcode())) {
                    // Storing the result is what enables the share button.
                    shareResult = result;
                    showQrCode(result.getQrcode());
                }
            }
        };

        return callback;
    }

    void showQrCode(String qrCode){
        qrcodeUrl = qrCode;
        new ImageLoader(0).displayImage(qrcodeUrl,qrcodeImage);
        // The long-press save is attached only once a QR code is shown, so pressing earlier does
        // nothing.
        qrcodeImage.setOnLongClickListener(longClickListener);
    }

    public void backPage(View  v){

        finish();
    }


    /**
     * Created on the main thread, so saveRunnable can post the success message (what 0) to it from
     * its worker thread.
     */
    private Handler saveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 0){
                requestDataFail(getResString(R.string.string_save_success));
            }
        }
    };

    private View.OnLongClickListener longClickListener =new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // A decoded bitmap means a save already ran (a failed one drops it), so later long
            // presses only show a notice instead of saving again.
            if(qrcodeBitmap != null){
                ToastUtil.show(QrCodeActivity.this, getResString(R.string.string_saved), 200);
            }else{
                // Saving needs the storage permission; storageAccepted starts it.
                requestPermission();
            }

            return true;
        }
    };

    //保存二维码图片
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // Runs on a worker thread started by storageAccepted; the image is opened and
                // decoded only when a URL exists and no bitmap is cached yet.
                if(!TextUtils.isEmpty(qrcodeUrl) && qrcodeBitmap == null) {
                    InputStream is = BitmapDecoder.openStream(qrcodeUrl);
                     qrcodeBitmap= BitmapFactory.decodeStream(is);
                    is.close();
                }
                // A null file means the save did not succeed.
                File f = BitmapDecoder.saveBitmap(QrCodeActivity.this,qrcodeBitmap);
                if(f == null) {
                    // Dropped, so the next long press tries the save again.
                    qrcodeBitmap = null;
                    ToastUtil.show(QrCodeActivity.this, getResString(R.string.string_save_fail), 200);
                } else if(f != null && FileUtil.checkFile(f.getAbsolutePath())){
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(f));
                    sendBroadcast(intent);
                    saveHandler.sendEmptyMessage(0);
                }
            } catch (IOException e) {
                ToastUtil.show(QrCodeActivity.this, getResString(R.string.string_save_fail), 200);
            }catch (Exception e){

                ToastUtil.show(QrCodeActivity.this, getResString(R.string.string_save_fail), 200);
            }

        }
    };


    /**
     * Stays null until a QR code result arrives, and until then the share button does nothing.
     */
    private SimpleResultP shareResult;

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.txt_copy_order_no:

                // The tag was set to the invite code in initViews.
                String inviteCode =(String)v.getTag();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(inviteCode);

                showToast(getResString(R.string.copy_success));

                break;
            case R.id.txt_share:

                //分享
                if(this.shareResult != null) {
                    if (sharePopup == null) {
                        sharePopup = ShareHelper.getInstance().createSharePopup(this, shareResult);
                    }
                    if(sharePopup != null) {
                        // The background is dimmed before the popup appears at the bottom.
                        ShareHelper.getInstance().setBackgroundAlpha(0.7f);
                        sharePopup.showAtLocation(v,Gravity.BOTTOM,0,-20);
                    }
                }
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ShareHelper.getInstance().release(this);

        // The check avoids recycling twice; the field is cleared so nothing uses the recycled
        // bitmap.
        if(qrcodeBitmap != null && ! qrcodeBitmap.isRecycled()){
            qrcodeBitmap.recycle();
            qrcodeBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are passed only to ShareHelper; super is not called.
        ShareHelper.getInstance().handleActivityResult(this,requestCode,resultCode,data);

    }

    @Override
    public void storageAccepted() {
        // Each grant starts a new thread, and saveRunnable's cached-bitmap check is what skips the
        // download the second time.
        new Thread(saveRunnable).start();
    }

    @Override
    public void storageRefuse() {
        showToast("手机权限未打开!");
    }

    @Override
    public void requestPermission() {
        // The outcome comes back through storageAccepted or storageRefuse.
        checkSpecifiedPermissions();
    }
}
