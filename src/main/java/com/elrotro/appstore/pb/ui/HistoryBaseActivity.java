/*
 * Abstract screen with scrollable tabs over a ViewPager whose adapter comes from createAdapter().
 * A toolbar menu switches between manage and done modes: each switch swaps the menu resource,
 * flips a ViewAnimator and calls setLoading. The select-all and delete buttons are routed into the
 * LoadingListener callbacks. The pager's tag always holds the current page index, and a floating
 * play button opens MusicPlayActivity.
 */
package com.elrotro.appstore.pb.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewAnimator;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseActivity;
import com.elrotro.appstore.pb.base.LoadingListener;
import com.elrotro.appstore.pb.view.SuspendedPlayButton;

/**
 * 历史、下载界面基类
 */
public abstract class HistoryBaseActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, LoadingListener {
  protected ViewPager viewPager;
  private TabLayout tabLayout;
  private ViewAnimator animator;
  private SuspendedPlayButton playButton;

  @Override protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_history );

    toolbar = findViewById( R.id.toolbar );
    toolbar.setNavigationIcon( R.drawable.ic_back_white );
    toolbar.setNavigationOnClickListener( this );
    tabLayout = (TabLayout) findViewById( R.id.tabLayout );
    viewPager = (ViewPager) findViewById( R.id.viewPager );

    tabLayout.setTabMode( TabLayout.MODE_SCROLLABLE );
    // The first colour is used for unselected tab text and the second for selected text; the
    // indicator uses the selected colour.
    tabLayout.setTabTextColors( 0xff949494, 0xffff7656 );
    tabLayout.setSelectedTabIndicatorColor( 0xffff7656 );

    // The adapter is set before setupWithViewPager so the tabs are built from the adapter's pages.
    viewPager.setAdapter( createAdapter() );
    tabLayout.setupWithViewPager( viewPager );

    toolbar.inflateMenu( R.menu.history_list_manager );
    toolbar.setOnMenuItemClickListener( this );

    animator = (ViewAnimator) findViewById( R.id.ViewAnimator );
    animator.setInAnimation( getApplicationContext(), android.R.anim.slide_in_left );
    animator.setOutAnimation( getApplicationContext(), android.R.anim.slide_out_right );

    // Select-all is sent through onLoadFinished() and delete through onRetry(), not through
    // methods of their own.
    findViewById( R.id.selectAllButton ).setOnClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        onLoadFinished();
      }
    } );

    findViewById( R.id.deleteButton ).setOnClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        onRetry();
      }
    } );

    // Only DownloadActivity replaces the title; other subclasses keep the title from the layout.
    if ( this instanceof DownloadActivity ) {
      ( (AppCompatTextView) findViewById( R.id.title ) ).setText( "我的下载" );
    }


    playButton = (SuspendedPlayButton) findViewById( R.id.playButton );
    playButton.setOnClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        MusicPlayActivity.launch( HistoryBaseActivity.this );
      }
    } );

    // Seeded with 0 because onPageSelected does not fire for the starting page, so the tag would
    // otherwise stay unset.
    viewPager.setTag( 0 );
    viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrollStateChanged( int state ) {

      }

      @Override public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

      }

      @Override public void onPageSelected( int position ) {
        viewPager.setTag( position );
      }
    } );
  }

  /**
   * Only the toolbar navigation icon registers this listener, so any click here means going back.
   */
  @Override public void onClick( View v ) {
    onBackPressed();
  }

  @Override public boolean onMenuItemClick( MenuItem item ) {
    // Removes the tapped item, then inflates the opposite menu. Tapping managerMenu loads
    // history_list_ok, shows the next animator child and calls setLoading(true). Tapping any other
    // item loads history_list_manager, shows the previous child and calls setLoading(false).
    toolbar.getMenu().removeItem( item.getItemId() );
    toolbar.inflateMenu( item.getItemId() == R.id.managerMenu ? R.menu.history_list_ok : R.menu.history_list_manager );

    if ( item.getItemId() == R.id.managerMenu ) {
      animator.showNext();
      setLoading( true );
    } else {
      animator.showPrevious();
      setLoading( false );
    }
    return true;
  }

  @Override public void onPointerCaptureChanged( boolean hasCapture ) {

  }

  /**
   * Called once in onCreate, before the tabs are linked, and supplies the pages shown in the tabs.
   */
  public abstract PagerAdapter createAdapter();
}
