/*
 * Hosts ShoppingCartFragment as a standalone screen.
 */
package com.app.qizhuli.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.app.activity.QiBaseActivity;
import com.app.qizhuli.fragment.ShoppingCartFragment;
import com.app.qzl.R;

public class ShoppingCartActivity extends QiBaseActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopcart);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        // The fragment shows its back button because here it is a screen of its own.
        fragment.setShowBackButton(true);
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        ft.replace(android.R.id.content, fragment).commitAllowingStateLoss();

        super.onCreateContent(savedInstanceState);
    }
}
