/*
 * Runs a three-page, swipeable first-launch guide in which each page shows a bundled asset image
 * loaded through Fresco. The radio buttons in indicatorLayout track the selected page, and
 * gotoButton appears only on the last page. Tapping it stores a preference flag and replaces the
 * whole task with MainActivity or AccountMainActivity, depending on isUserLogin(). The root view
 * is inflated once and reused, and onViewCreated wires the pager, button and indicators on that
 * view.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.BaseFragment;
import com.elrotro.appstore.pb.util.MkbPreferences;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View rootView;
    private ViewPager viewPager;
    private View      gotoButton;
    private ViewGroup indicatorLayout;

    /**
     * Holds one image view per page index and grows as pages are first instantiated; the capacity
     * of 3 matches getCount().
     */
    private ArrayList<SimpleDraweeView> guideImages = new ArrayList<>( 3 );


    public GuideFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The view is inflated only on the first call; later calls hand back the same view.
        if ( rootView == null ) {
            rootView = inflater.inflate( R.layout.fragmen_guide, container, false );
        }
        return rootView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        viewPager = (ViewPager) view.findViewById( R.id.guideViewPager );
        indicatorLayout = (ViewGroup) view.findViewById( R.id.indicatorLayout );

        viewPager.addOnPageChangeListener( this );

        gotoButton = view.findViewById( R.id.gotoButton );

        // With three pages, a limit of 2 keeps every page attached from any position, so cached
        // views stay in the container while the pager lives.
        viewPager.setOffscreenPageLimit( 2 );
        viewPager.setAdapter( new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public void destroyItem( ViewGroup container, int position, Object object ) {
                container.removeView( (View) object );
            }

            @Override
            public Object instantiateItem( ViewGroup container, int position ) {
                // Creates a view only when position is past the end of the cache. This relies on
                // positions first arriving as 0, 1, 2 so that each new view lands at its own
                // index. Example: with an empty cache, position 0 gives -1 < 0 and a view is
                // created; asked again, 0 < 0 is false and the cached view is reused.
                if ( guideImages.size() - 1 < position ) {
                    SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from( container.getContext() )
                            .inflate( R.layout.layout_guide_item, container, false );
                    guideImages.add( image );
                    GenericDraweeHierarchy hierarchy = image.getHierarchy();
                    hierarchy.setActualImageScaleType( ScalingUtils.ScaleType.CENTER_CROP );
                }

                // The URI counts from one, so position 0 loads boot_page01.jpg and position 2
                // loads boot_page03.jpg. Passing the old controller lets Fresco reuse it for the
                // same view.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController( guideImages.get( position ).getController() )
                        .setUri( "asset:///boot_page0" + ( position + 1 ) + ".jpg" )
                        .build();
                guideImages.get( position ).setController( controller );
                // The returned view is the page key that isViewFromObject compares by identity.
                container.addView( guideImages.get( position ) );
                return guideImages.get( position );
            }

            @Override
            public boolean isViewFromObject( View view, Object object ) {
                return view == object;
            }
        } );

        gotoButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The flag is written before either launch, whether or not the user is logged in.
                MkbPreferences.putBoolean( getActivity().getApplicationContext(),
                        "SP_KEY_IS_SHOW_USER_GUIDE", true );
                if ( isUserLogin() ) {
                    Intent intent = new Intent( getActivity(), MainActivity.class );
                    // NEW_TASK with CLEAR_TASK drops the current task, so Back from the next
                    // screen cannot return to this guide.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    getActivity().startActivity( intent );
                    getActivity().overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
                } else {
                    Intent intent = new Intent( getActivity(), AccountMainActivity.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    getActivity().startActivity( intent );
                    getActivity().overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
                }
            }
        } );

        // onPageSelected is not called for the initial page, so only the first indicator is
        // checked here. Every child of indicatorLayout is cast to RadioButton.
        for ( int i = 0; i < indicatorLayout.getChildCount(); i++ ) {
            ( (RadioButton) indicatorLayout.getChildAt( i ) ).setChecked( i == 0 );
        }
    }

    @Override
    public void onPageScrollStateChanged( int state ) {

    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

    }

    @Override
    public void onPageSelected( int position ) {
        for ( int i = 0; i < indicatorLayout.getChildCount(); i++ ) {
            ( (RadioButton) indicatorLayout.getChildAt( i ) ).setChecked( position == i );
        }
        // Index 2 is the last of the three pages, so the button shows only there and is gone on
        // pages 0 and 1.
        gotoButton.setVisibility( 2 == position ? View.VISIBLE : View.GONE );
    }
}
