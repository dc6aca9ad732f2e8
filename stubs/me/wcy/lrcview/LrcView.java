package me.wcy.lrcview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for me.wcy.lrcview.LrcView (not served). loadLrc reads a UTF-8 lyric file whose lines
 * carry one or more [mm:ss.xx] time tags (other tags, such as [ti:...], are skipped) and shows the
 * lines in time order, centred. updateTime(ms) highlights, in the current colour, the last line
 * whose time has come and scrolls it to the middle. Without lines the label is shown instead.
 */
public class LrcView extends View {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final int SCROLL_DURATION = 300;

    private final List<LrcLine> lines = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int normalColor = 0xFF8A8A8A;
    private int currentColor = 0xFFFF4081;
    private final float lineSpacing;
    private String label = "";
    private int currentLine;
    /** How far the lines are scrolled up, in pixels. */
    private float scrollOffset;
    private ValueAnimator scroller;

    public LrcView(Context context) {
        this(context, null);
    }

    /**
     * The attributes are ignored: text size, colours, spacing, scroll duration and label are fixed
     * here, whereas the library reads them from its XML attributes.
     */
    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    }

    public void setCurrentColor(int color) {
        currentColor = color;
        invalidate();
    }

    /** The text shown while there are no lyric lines. */
    public void setLabel(final String label) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                LrcView.this.label = label;
                invalidate();
            }
        });
    }

    /**
     * Reads and parses the file on the calling thread; the view takes the lines on the main thread.
     * A file that can't be read leaves no lines, so the label shows.
     */
    public void loadLrc(File lrcFile) {
        // Unlike the library, which reads the file in the background, this parse runs on the
        // caller's thread.
        final List<LrcLine> parsed = parse(lrcFile);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                lines.clear();
                lines.addAll(parsed);
                currentLine = 0;
                if (scroller != null) {
                    scroller.cancel();
                }
                scrollOffset = lines.isEmpty() ? 0 : offsetOf(0);
                invalidate();
            }
        });
    }

    /** Highlights the line playing at this time (ms) and scrolls it to the middle. */
    public void updateTime(long time) {
        if (lines.isEmpty()) {
            return;
        }
        int line = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time <= time) {
                line = i;
            } else {
                break;
            }
        }
        if (line != currentLine) {
            currentLine = line;
            scrollTo(offsetOf(line));
        }
    }

    private static List<LrcLine> parse(File file) {
        List<LrcLine> result = new ArrayList<>();
        if (file == null || !file.exists()) {
            return result;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String row;
            while ((row = reader.readLine()) != null) {
                Matcher m = TIME_TAG.matcher(row.trim());
                List<Long> times = new ArrayList<>();
                int end = 0;
                while (m.find() && m.start() == end) {
                    long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
                    if (m.group(3) != null) {
                        // ".5" is 500 ms, ".05" 50 ms and ".005" 5 ms.
                        String frac = m.group(3);
                        ms += Long.parseLong(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String text = row.trim().substring(end).trim();
                for (Long t : times) {
                    result.add(new LrcLine(t, text));
                }
            }
        } catch (IOException e) {
            result.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Lays every line out for the current width, once per width. */
    private void layoutLines() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (LrcLine line : lines) {
            if (line.layout == null || line.layout.getWidth() != width) {
                line.layout = new StaticLayout(line.text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            }
        }
    }

    /** The scroll that puts the middle of a line at the middle of the view. */
    private float offsetOf(int index) {
        if (getWidth() <= getPaddingLeft() + getPaddingRight()) {
            return 0;
        }
        layoutLines();
        float y = 0;
        for (int i = 0; i < index; i++) {
            y += lines.get(i).layout.getHeight() + lineSpacing;
        }
        return y + lines.get(index).layout.getHeight() / 2f;
    }

    private void scrollTo(float target) {
        if (scroller != null) {
            scroller.cancel();
        }
        scroller = ValueAnimator.ofFloat(scrollOffset, target).setDuration(SCROLL_DURATION);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scroller.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!lines.isEmpty()) {
            scrollOffset = offsetOf(currentLine);
        }
    }

    /**
     * No drag-to-seek timeline or play button is drawn, and touches are not handled, unlike the
     * library's draggable view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float centreY = getHeight() / 2f;
        if (lines.isEmpty()) {
            paint.setColor(currentColor);
            StaticLayout labelLayout = new StaticLayout(label, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(getPaddingLeft(), centreY - labelLayout.getHeight() / 2f);
            labelLayout.draw(canvas);
            canvas.restore();
            return;
        }
        layoutLines();
        float y = centreY - scrollOffset;
        for (int i = 0; i < lines.size(); i++) {
            StaticLayout layout = lines.get(i).layout;
            if (y + layout.getHeight() > 0 && y < getHeight()) {
                paint.setColor(i == currentLine ? currentColor : normalColor);
                canvas.save();
                canvas.translate(getPaddingLeft(), y);
                layout.draw(canvas);
                canvas.restore();
            }
            y += layout.getHeight() + lineSpacing;
        }
    }

    private static class LrcLine implements Comparable<LrcLine> {
        final long time;
        final String text;
        StaticLayout layout;

        LrcLine(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(LrcLine other) {
            return Long.compare(time, other.time);
        }
    }
}
