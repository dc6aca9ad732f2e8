/*
 * Shows the app version as a fixed string and lets the user check the server for an update. A
 * click shows a loading dialog and calls checkAppUpdate on the io scheduler. The response is
 * handled on the main thread: the dialog is hidden, the server's description is toasted, and an
 * UpdateDialog opens when the result is 1 and the info asks for an update. toolbar, updateDialog
 * and permissionHelper are inherited from BaseActivity rather than declared here.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ApiSubscriber;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.model.AccountResponse;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.view.UpdateDialog;

public class AppVersionActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatTextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        versionTextView = (AppCompatTextView) findViewById(R.id.versionText);
        // This literal is not read from the build, so it must be kept in step with the tag list in
        // MBKPushIntentService.
        versionTextView.setText("1.0.1.180726");

        findViewById(R.id.checkUpdateButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showLoadingDialog("\u68c0\u67e5\u7248\u672c\u66f4\u65b0...");

        ApiClient.apiService
                .checkAppUpdate(1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<AccountResponse>(AccountResponse.class) {
                    // The loading dialog is hidden only on this success path.
                    @Override
                    public void onSuccess(AccountResponse response) {
                        hideLoadingDialog();

                        // A result of 1 is the only case that looks at getInfo(). Any other value
                        // just shows the description.
                        if (1 == response.getResult()) {
                            ToastUtils.show(response.getDescription());

                            if (response.getInfo().isNeedUpdate()) {
                                // The permission helper must exist before the dialog is built,
                                // because the dialog keeps a reference to it.
                                initPermissionHelper();
                                // The dialog is built on the first update found and reused on
                                // later clicks.
                                if (updateDialog == null) {
                                    updateDialog = new UpdateDialog(AppVersionActivity.this, permissionHelper);
                                }
                                updateDialog.showUpdate(response);
                            }

                        } else {
                            ToastUtils.show(response.getDescription());
                        }
                    }
                });
    }
}
