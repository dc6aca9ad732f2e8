/*
 * An image view that acts as a DownloadTask listener and draws the download state. Statuses 1 and
 * 8 show drawable icons. Any other status draws a grey ring plus one of these: progress arc with
 * pause bars (4), pause bars alone (2), or a play triangle (anything else). onSizeChanged
 * precomputes every shape from the smaller side. onProgress and onStatus only store values and
 * call postInvalidate, so onDraw picks them up. The tag is kept in a field of this class rather
 * than through View's own storage.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elrotro.appstore.pb.R;
import com.elrotro.media.download.DownloadTask;

import java.io.File;
import java.io.IOException;

public class DownloadView extends AppCompatImageView implements DownloadTask {
    private Paint paint;
    private float progress;
    private float radius;
    private float centerX;
    private float centerY;
    private float strokeWidth;
    private RectF arcBounds = new RectF();
    private Path trianglePath = new Path();
    private Path pausePath = new Path();
    /**
     * Starts at 1, so before any onStatus call onDraw falls through to the image view's own
     * drawing.
     */
    private int status = 1;

    public DownloadView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(0xFFBBBBBB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(0xFFBBBBBB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 状态 8 与 1 直接显示图片资源
        if (status == 8 || status == 1) {
            super.onDraw(canvas);
        } else {
            drawBackgroundCircle(canvas);
            // Status 4 adds the progress arc over the ring; status 2 shows the pause bars alone;
            // any other status, such as 0, shows the triangle.
            if (status == 4) {
                drawProgressArc(canvas);
                drawPauseIcon(canvas);
            } else if (status == 2) {
                drawPauseIcon(canvas);
            } else {
                drawDownloadIcon(canvas);
            }
        }
    }

    /**
     * Each draw helper resets colour, style and stroke, because all of them share one Paint.
     */
    void drawBackgroundCircle(Canvas canvas) {
        paint.setColor(0xFFBBBBBB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    void drawProgressArc(Canvas canvas) {
        paint.setColor(0xFFFF7656);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The sweep starts at 12 o'clock (-90) and runs clockwise for 360 × progress degrees;
        // progress 0.25 sweeps 90 degrees to 3 o'clock.
        canvas.drawArc(arcBounds, -90, 360 * progress, false, paint);// 绘制圆弧
    }

    void drawDownloadIcon(Canvas canvas) {
        paint.setColor(0xFFBBBBBB);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);// 设置填充
        canvas.drawPath(trianglePath, paint);// 绘制三角形
    }

    void drawPauseIcon(Canvas canvas) {
        paint.setColor(0xFFFF7656);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);// 设置填充
        canvas.drawPath(pausePath, paint);// 绘制两个矩形
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All geometry scales from the smaller side d. With d = 120: stroke 10, radius 50, and an
        // arc square of 100 centred in the view.
        int d = Math.min(w, h);
        centerX = w / 2;
        centerY = h / 2;
        strokeWidth = d / 12.0f;
        radius = d / 2 - strokeWidth;

        // 矩形区域
        float arcSize = d - strokeWidth * 2;
        arcBounds.top = (h - arcSize) / 2;
        arcBounds.left = (w - arcSize) / 2;
        arcBounds.bottom = arcBounds.top + arcSize;
        arcBounds.right = arcBounds.left + arcSize;

        // 等边三角形
        paint.setStrokeWidth(strokeWidth);
        trianglePath.reset();
        // The triangle is equilateral with its centroid at the centre. With d = 120, d/6 = 20: the
        // left edge runs at centerX − 11.55 from y ± 20, and the apex is at centerX + 23.09,
        // giving a side of 40.
        trianglePath.moveTo((float) (centerX - Math.sqrt(3) * (d / 6) / 3), (centerY - (d / 6)));
        trianglePath.lineTo((float) (centerX - Math.sqrt(3) * (d / 6) / 3), (centerY + (d / 6)));
        trianglePath.lineTo((float) (centerX + Math.sqrt(3) * (d / 6) * 2 / 3), centerY);
        trianglePath.lineTo((float) (centerX - (d / 6) * Math.sqrt(3) / 3), (centerY - (d / 6)));

        // 两个矩形
        pausePath.reset();
        // The two pause bars are d/10 wide and span ±2d/9 vertically, using integer division. With
        // d = 120: the bars cover x ∈ [cx−18, cx−6] and [cx+6, cx+18], y ∈ [cy−26, cy+26].
        pausePath.moveTo((centerX - (3 * d / 20)), (centerY - (2 * d / 9)));
        pausePath.lineTo((centerX - (3 * d / 20)), (centerY + (2 * d / 9)));
        pausePath.lineTo((centerX - (3 * d / 20) + d / 10), (centerY + (2 * d / 9)));
        pausePath.lineTo((centerX - (3 * d / 20) + d / 10), (centerY - (2 * d / 9)));
        pausePath.lineTo((centerX - (3 * d / 20)), (centerY - (2 * d / 9)));
        pausePath.moveTo((centerX + (3 * d / 20)), (centerY - (2 * d / 9)));
        pausePath.lineTo((centerX + (3 * d / 20)), (centerY + (2 * d / 9)));
        pausePath.lineTo((centerX + (3 * d / 20) - d / 10), (centerY + (2 * d / 9)));
        pausePath.lineTo((centerX + (3 * d / 20) - d / 10), (centerY - (2 * d / 9)));
        pausePath.lineTo((centerX + (3 * d / 20)), (centerY - (2 * d / 9)));
    }

    @Override
    public void onProgress(int max, int progress) {
        // The division is in float, so a max of 0 yields infinity or NaN rather than throwing.
        this.progress = progress * 1.0f / max;
        // postInvalidate can be called from any thread, so callbacks need not run on the UI
        // thread.
        postInvalidate();
    }

    @Override
    public void onStatus(int status) {
        this.status = status;
        if (status == 8 || status == 1) {
            // Status 8 shows the downloaded icon and 1 the download icon; other statuses keep the
            // previous drawable, which onDraw does not paint.
            setImageResource(status == 8 ? R.drawable.ic_downloaded : R.drawable.ic_download);
        }
        postInvalidate();
    }

    @Override
    public void download(Handler handler, File file) throws IOException {

    }

    @Override
    public void addListener(DownloadTask listener) {

    }

    @Override
    public int getBeginStatus() {
        return 0;
    }

    @Override
    public String getUrl() {
        return null;
    }

    public void setUrl(String url) {

    }

    /**
     * setTag and getTag are overridden to use this field, so the one-argument View tag methods
     * read and write it; keyed tags are unaffected.
     */
    private Object tag;

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }
}
