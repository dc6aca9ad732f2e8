/*
 * Hosts the login screen by inflating the account layout, adding a LoginFragment to the content
 * area under its class name as tag, and making the toolbar's back icon behave like the system back
 * key.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;

/**
 *
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);

        // toolbar and titleView are inherited fields; they are looked up only after
        // setContentView, because findViewById searches the inflated layout.
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitle);

        Fragment loginFragment = new LoginFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.contentLayout,loginFragment,loginFragment.getClass().getName())
                .commit();

        //返回键
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added without a back stack entry, so this back press finishes
                // the activity like the system back key would.
                onBackPressed();
            }
        });
    }
}
