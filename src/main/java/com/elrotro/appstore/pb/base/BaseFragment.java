/*
 * A base fragment that forwards loading-dialog calls to its host and reads login state from
 * preferences. The loading calls do nothing while the fragment is detached or its host is not a
 * BaseActivity. The login checks use MBKApplication.instance, so they also work while detached.
 */
package com.elrotro.appstore.pb.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elrotro.appstore.pb.util.MkbPreferences;

public class BaseFragment extends Fragment {
    public void showLoading(CharSequence message) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog(message);
        }
    }

    /**
     * The host raises the duration to at least 3000 ms.
     */
    public void showLoading(CharSequence message, int durationMills){
        if (getActivity() != null && getActivity() instanceof  BaseActivity){
            ((BaseActivity) getActivity()).showLoadingTimed(message,durationMills);
        }
    }

    public void hideLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).hideLoadingDialog();
        }
    }

    protected boolean isUserLogin(){
        return !TextUtils.isEmpty(MkbPreferences.getString(MBKApplication.instance,"SP_KEY_USER_TOKEN"));
    }

    protected boolean isShowUserGuide(){
        return  MkbPreferences.getBoolean(MBKApplication.instance,"SP_KEY_IS_SHOW_USER_GUIDE");
    }
}
