package com.elrotro.appstore.pb.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.appstore.pb.R;

/**
 * Vertical layout holding a text view and a toggle view. When the text needs more than maxLines
 * lines, the toggle is shown, and a click animates this layout's height between the collapsed
 * height and the full text height. Child ids come from attributes and default to
 * R.id.expandable_text and R.id.expand_collapse.
 */
public class MBKExpandableTextView extends LinearLayout implements View.OnClickListener {
    /**
     * The Constant TAG.
     */
    private static final String TAG = "MBKExpandableTextView";

    /**
     * The animation duration.
     */
    private int animationDuration;

    /**
     * The alpha value the text starts from when animating.
     */
    private float animAlpha;

    /**
     * The number of lines shown when collapsed.
     */
    private int maxLines;

    /**
     * The height of this view when collapsed.
     */
    private int collapsedHeight;

    /**
     * The listener to listen for changes in the expanded state.
     */
    private OnExpandStateChangeListener listener;

    /**
     * The text view.
     */
    protected TextView textView;

    /**
     * The toggle view.
     */
    protected View toggleView;

    /**
     * Height of everything except the text view, taken after layout. It is subtracted from the
     * animated height to get the text view's max height.
     */
    private int heightOffset;

    /**
     * Indicates whether the text view needs to be measured.
     */
    private boolean needsMeasure;

    /**
     * Indicates whether the text is currently collapsed.
     */
    private boolean collapsed = true;

    private int textViewId = R.id.expandable_text;
    private int toggleViewId = R.id.expand_collapse;
    private boolean toggleOnTextClick;
    private Indicator indicator;
    private boolean animating;
    /**
     * Height the text view needs for all its lines plus compound padding. It is set in onMeasure
     * only when the text overflows maxLines.
     */
    private int fullHeight;

    /**
     * Collapsed states, keyed by position.
     */
    private SparseBooleanArray expandStates;
    private int position;

    public MBKExpandableTextView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new expandable text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MBKExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MBKExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        // Horizontal is rejected because heights are computed as the text view plus the rest
        // stacked. initAttributes sets VERTICAL through this override.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // The toggle is GONE when the text fits in maxLines, so text clicks do nothing then.
        if (toggleView.getVisibility() != View.VISIBLE) {
            return;
        }

        collapsed = !collapsed;
        indicator.setExpanded(collapsed);

        if (expandStates != null) {
            expandStates.put(position, collapsed);
        }

        animating = true;
        Animation animation;
        if (collapsed) {
            animation = new ExpandCollapseAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Grow by the text's hidden height. Example: a 300 px layout with a 240 px text view
            // and 600 px of full text ends at 660 px.
            animation = new ExpandCollapseAnimation(this, getHeight(), getHeight() + fullHeight - textView.getHeight());
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewAlpha(textView, animAlpha);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fill-after animation has already written the final height into the layout
                // params, so clearing it only drops the animation. maxLines is restored only after
                // collapsing; expanding relies on the MAX_VALUE set in onMeasure.
                clearAnimation();
                animating = false;
                if (collapsed) {
                    textView.setMaxLines(maxLines);
                }
                if (listener != null) {
                    listener.onExpandStateChanged(textView, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children get no touches while animating, so another tap cannot start a second animation
        // mid-flight.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measure after setText does the two-pass measuring. Later passes, and a
        // GONE view, use the plain measure.
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsMeasure = false;

        // measure the full text first to see whether a toggle is needed at all
        toggleView.setVisibility(GONE);
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The text fits, so the toggle stays GONE and the layout keeps its full-text size.
        if (textView.getLineCount() <= maxLines) {
            return;
        }

        fullHeight = getTextHeight(textView);
        if (collapsed) {
            textView.setMaxLines(maxLines);
        }
        toggleView.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (collapsed) {
            // the space taken by everything but the text view, known once laid out
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because heights are only valid after the layout pass that follows
                    // this measure.
                    heightOffset = getHeight() - textView.getHeight();
                }
            });
            // Measured height from the second pass, with maxLines and the toggle applied. It is
            // refreshed only while collapsed.
            collapsedHeight = getMeasuredHeight();
        }
    }

    /**
     * Binds the views.
     */
    private void bindViews() {
        // Both children must exist after inflation; setText and onClick use them without null
        // checks. The toggle must match the indicator type: a TextView for text, an
        // AppCompatImageView for image.
        textView = (TextView) findViewById(textViewId);
        if (toggleOnTextClick) {
            textView.setOnClickListener(this);
        } else {
            textView.setOnClickListener(null);
        }
        toggleView = findViewById(toggleViewId);
        // bind must come before setExpanded, which writes into the bound view.
        indicator.bind(toggleView);
        indicator.setExpanded(collapsed);

        toggleView.setOnClickListener(this);
    }

    /**
     * Checks if version is Honeycomb or later.
     *
     * @return true, if version is Honeycomb or later
     */
    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sets the view alpha.
     *
     * @param view  the view
     * @param alpha the alpha
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        // Before Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation held with
        // fill-after stands in for it.
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(Context context, int id) {
        final Resources resources = context.getResources();
        // The themed getDrawable overload exists only from Lollipop on.
        if (isLollipopOrLater()) {
            return resources.getDrawable(id, context.getTheme());
        } else {
            return resources.getDrawable(id);
        }
    }

    /**
     * An animation that measures and animates the expansion or collapse of the
     * text view.
     */
    class ExpandCollapseAnimation extends Animation {
        /**
         * The target view.
         */
        private final View targetView;

        /**
         * The start height.
         */
        private final int startHeight;

        /**
         * The end height.
         */
        private final int endHeight;

        /**
         * Instantiates a new expand collapse animation.
         *
         * @param view        the view
         * @param startHeight the start height
         * @param endHeight   the end height
         */
        public ExpandCollapseAnimation(View view, int startHeight,
                                       int endHeight) {
            this.targetView = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            // As a non-static inner class, it reads the outer animationDuration when constructed.
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            // Linear between start and end. Example: 300 to 660 at 0.5 gives 480.
            final int newHeight = (int) (startHeight+(endHeight-startHeight)*interpolatedTime);
            // Capping the text view to the animated height minus the non-text space makes the text
            // clip in step with the layout.
            textView.setMaxHeight(newHeight-heightOffset);
            // Alpha fades from animAlpha to 1; for example, 0.7 reaches 0.85 at half time. This is
            // skipped when animAlpha is already 1.
            if (Float.compare(animAlpha, 1.0f) != 0) {
                final float alpha = animAlpha + (interpolatedTime * (1.0f - animAlpha));
                setViewAlpha(textView, alpha);
            }

            // Writes a fixed pixel height into the layout params; setText resets it to
            // WRAP_CONTENT.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that this animation resizes the view.
            return true;
        }
    }

    /**
     * Gets the text height.
     *
     * @param tv the tv
     * @return the text height
     */
    private static int getTextHeight(TextView tv) {
        final int lines = tv.getLineCount();
        // The top of line index lineCount is the bottom of the last line; compound padding is
        // added to get the full view height. This needs a layout, so it is valid only after
        // measuring.
        return tv.getLayout().getLineTop(lines)+tv.getCompoundPaddingTop()+tv.getCompoundPaddingBottom();
    }

    @SuppressWarnings("unused")
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the text content.
     *
     * @param text the new text
     */
    public void setText(CharSequence text) {
        // Forces the two-pass measure for the new text. textView must already be bound.
        needsMeasure = true;
        textView.setText(text);
        // Null or empty text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);

        clearAnimation();
        // Undoes any fixed height left by a previous expand or collapse animation.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public CharSequence getText() {
        // There is no text view before inflation finishes, so an empty string is returned.
        if (textView == null) {
            return "";
        }
        return textView.getText();
    }
    /**
     * Inits the attributes.
     *
     * @param attrs the attrs
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Defaults are 8 lines, 300 ms, a start alpha of 0.7, and text clicks that toggle.
        maxLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animationDuration = a.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        animAlpha = a.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        textViewId = a.getResourceId(R.styleable.ExpandableTextView_expandableTextId, R.id.expandable_text);
        toggleViewId = a.getResourceId(R.styleable.ExpandableTextView_expandCollapseToggleId, R.id.expand_collapse);
        toggleOnTextClick = a.getBoolean(R.styleable.ExpandableTextView_expandToggleOnTextClick, true);
        // Reads the same TypedArray, so it must run before recycle.
        indicator = createIndicator(getContext(), a);
        a.recycle();
        setOrientation(VERTICAL);
        // default visibility is gone
        setVisibility(GONE);
    }

    private static Indicator createIndicator(Context context, TypedArray a) {
        final Indicator indicator;
        // Type 0 uses drawables and type 1 uses strings; any other value throws. In both cases,
        // expandIndicator is kept as the collapse resource and collapseIndicator as the expand
        // one; setExpanded gets the collapsed flag, so collapsed text shows expandIndicator.
        switch (a.getInt(R.styleable.ExpandableTextView_expandToggleType, 0)) {
            case 0: {
                Drawable collapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandIndicator);
                Drawable expandDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseIndicator);
                // Missing drawables both fall back to R.drawable.ic_details_more.
                if (collapseDrawable == null) {
                    collapseDrawable = getDrawableCompat(context, R.drawable.ic_details_more);
                }
                if (expandDrawable == null) {
                    expandDrawable = getDrawableCompat(context, R.drawable.ic_details_more);
                }
                indicator = new ImageIndicator(collapseDrawable, expandDrawable);
                break;
            }
            case 1:
                final String collapseText = a.getString(R.styleable.ExpandableTextView_expandIndicator);
                final String expandText = a.getString(R.styleable.ExpandableTextView_collapseIndicator);
                indicator = new TextIndicator(collapseText, expandText);
                break;
            default:
                throw new IllegalStateException(
                        "Must be of enum: ExpandableTextView_expandToggleType, one of EXPAND_INDICATOR_IMAGE_BUTTON or EXPAND_INDICATOR_TEXT_VIEW.");
        }
        return indicator;

    }

    /**
     * Listener for the expand collapse events.
     */
    public static interface OnExpandStateChangeListener {

        /**
         * Called when the expand/collapse animation has been finished.
         *
         * @param textView - the TextView which got expanded or collapsed
         * @param expanded true if the TextView has been expanded
         */
        void onExpandStateChanged(TextView textView, boolean expanded);

    }

    /**
     * Shows the toggle state in the toggle view. bind must be called before setExpanded.
     */
    interface Indicator {
        void setExpanded(boolean expanded);

        void bind(View toggleView);
    }

    static class TextIndicator implements Indicator {
        private final String expandText;
        private final String collapseText;
        private TextView textView;

        public TextIndicator(String collapseText, String expandText) {
            this.expandText = expandText;
            this.collapseText = collapseText;
        }

        @Override
        public void setExpanded(boolean expanded) {
            textView.setText(expanded ? collapseText : expandText);
        }

        @Override
        public void bind(View toggleView) {
            // The toggle view must be a TextView, or this cast throws.
            this.textView = (TextView) toggleView;
        }
    }

    static class ImageIndicator implements Indicator {
        private final Drawable collapseDrawable;
        private final Drawable expandDrawable;
        private AppCompatImageView imageView;

        public ImageIndicator(Drawable collapseDrawable, Drawable expandDrawable) {
            this.expandDrawable = expandDrawable;
            this.collapseDrawable = collapseDrawable;
        }

        @Override
        public void setExpanded(boolean expanded) {
            imageView.setImageDrawable(expanded ? collapseDrawable : expandDrawable);
        }

        @Override
        public void bind(View toggleView) {
            // The toggle view must be an AppCompatImageView, or this cast throws.
            this.imageView = (AppCompatImageView) toggleView;
        }
    }

}
