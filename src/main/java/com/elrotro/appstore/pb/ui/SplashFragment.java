/*
 * Shows a launch splash: either the active ad from SplashCache or the bundled splash.png, with a
 * skip button that counts down. countdownTask runs on a static Handler 1.2 s after it is posted,
 * then every second. At zero it either calls LauncherActivity.goNext() or, for open models 2 and
 * 3, opens the ad's web page. Opening a page, on countdown or on tap, sets navigated, so the next
 * onResume moves on. onPause cancels the countdown and onResume reposts it without resetting the
 * count.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.PopupAd;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.DeviceInfo;
import com.elrotro.appstore.pb.util.SplashCache;

/**
 * A simple {@link Fragment} subclass.
 */
public class SplashFragment extends BaseFragment {

    /**
     * Static, so every instance posts to and removes from this one handler; removal matches by the
     * countdownTask Runnable.
     */
    static final Handler handler = new Handler();

    /**
     * Set to true on every resume and never reset in this class.
     */
    public static boolean resumed = false;
    private View rootView;

    private SimpleDraweeView splashView;
    private PopupAd        splashInfo;

    private AppCompatButton skipButton;
    private int countdown;

    /**
     * Set once an ad page or external view has been opened; onResume then calls goNext when the
     * user returns.
     */
    boolean navigated;

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        if ( rootView == null ) {
            rootView = inflater.inflate( R.layout.fragment_splash, container, false );
            splashView = (SimpleDraweeView) rootView.findViewById( R.id.splashView );
            skipButton = (AppCompatButton) rootView.findViewById( R.id.skipButton );

            GenericDraweeHierarchy hierarchy = splashView.getHierarchy();
            hierarchy.setFadeDuration( 0 );

            splashInfo = SplashCache.getInstance( MBKApplication.instance ).loadActiveSplash();

            // Without an ad the countdown is 3; otherwise it is the residence time capped at 10,
            // so 15 becomes 10 and 5 stays 5. A value of 1 or less ends on the first tick.
            countdown = splashInfo == null ? 3 : Math.min( 10, splashInfo.getResidenceTime() );
            skipButton.setText( "跳过(" + countdown + "s)" );
            // onResume removes and reposts this task, so the 1.2 s delay effectively restarts from
            // resume.
            handler.postDelayed( countdownTask, 1200 );

            splashView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if ( splashInfo != null ) {
                        // Models 0 and 2 open a landscape web view, 1 hands the URL to the system
                        // with ACTION_VIEW, and 3 and 4 open the in-app web view. Any other value
                        // does nothing and leaves navigated unchanged.
                        switch ( splashInfo.getOpenModel() ) {
                            case 0:
                            case 2:
                                H5WebViewActivity.startLandscape( getActivity(), DeviceInfo.appendCommonParams( splashInfo.getUrl() ) );
                                navigated = true;
                                break;
                            case 1:
                                Uri uri = Uri.parse( DeviceInfo.appendCommonParams( splashInfo.getUrl() ) );
                                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                                startActivity( intent );
                                navigated = true;
                                break;
                            case 3:
                            case 4:
                                H5WebViewActivity.start( getActivity(), DeviceInfo.appendCommonParams( splashInfo.getUrl() ) );
                                navigated = true;
                                break;
                        }
                    }
                }
            } );
        }
        return rootView;
    }

    /**
     * 此处在 onCreateView(...) 返回之后才执行
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        if ( splashInfo == null ) {
            splashView.setImageURI( "asset:///splash.png" );
        } else {
            splashView.setImageURI( splashInfo.getImgUrl() );
        }

        // With an ad that disallows skipping, no click listener is attached here, and the button
        // only shows the countdown.
        if ( splashInfo == null || splashInfo.isSkip() ) {
            skipButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Cancelling first keeps a pending tick from calling goNext a second time
                    // after the skip.
                    handler.removeCallbacks( countdownTask );
                    if ( getActivity() != null && getActivity() instanceof LauncherActivity ) {
                        ( (LauncherActivity) getActivity() ).goNext();
                    }
                }
            } );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting leaves at most one pending tick. Example: a count of 2 left at
        // pause resumes as 1 after 1.2 s.
        handler.removeCallbacks( countdownTask );
        handler.postDelayed( countdownTask, 1200 );
        resumed = true;
        // Returning from a page opened by a tap or by the countdown moves straight on to the next
        // screen.
        if ( navigated
                && getActivity() != null
                && getActivity() instanceof LauncherActivity ) {
            ( (LauncherActivity) getActivity() ).goNext();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks( countdownTask );
    }

    final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: a start of 3 shows 2 at 1.2 s and 1 at 2.2 s, and finishes at 3.2 s,
            // when the count reaches 0.
            if ( --countdown > 0 ) {
                skipButton.setText( "跳过(" + countdown + "s)" );
                handler.postDelayed( countdownTask, 1000 );
            } else {
                // Only models 2 and 3 open the ad's page when time runs out; no ad, or any other
                // model, goes to the next screen.
                if ( splashInfo == null
                        || ( 2 != splashInfo.getOpenModel() && 3 != splashInfo.getOpenModel() ) ) {
                    if ( getActivity() != null && getActivity() instanceof LauncherActivity ) {
                        ( (LauncherActivity) getActivity() ).goNext();
                    }
                } else {
                    if ( 2 == splashInfo.getOpenModel() ) {
                        H5WebViewActivity.startLandscape( getActivity(), DeviceInfo.appendCommonParams( splashInfo.getUrl() ) );
                    } else {
                        H5WebViewActivity.start( getActivity(), DeviceInfo.appendCommonParams( splashInfo.getUrl() ) );
                    }
                    // goNext is deferred to onResume, which runs when the user comes back from the
                    // opened page.
                    navigated = true;
                }
            }
        }
    };
}
