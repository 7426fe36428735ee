/*
 * Draws a 24-hour temperature line. setData stores up to 24 temperatures in the user's unit along
 * with their min and max, and onMeasure gives each temperature a 55dp column. onDraw maps each
 * temperature to a labelled point at its column centre, adds two extrapolated edge points, then
 * samples the curve object every segmentWidth pixels. CurvePathBuilder joins those samples into a
 * Path, and drawSegment hangs a shadow strip under each one. progress lifts the points from the
 * bottom edge toward their mapped heights, and shadowAlpha fades the shadow in after the progress
 * animation ends.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HourlyForecastCurve extends View {

    /**
     * Created in setData with room for the data points plus the two edge points that onDraw adds;
     * onDraw refills it with points on every draw before sampling it.
     */
    private SplineCurve curve;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float> temperatures = new ArrayList<>();
    /**
     * Screen coordinates rebuilt on every draw; once the edge points are added, each list holds
     * temperatures.size() + 2 entries.
     */
    private List<Float> pointX = new ArrayList<>();
    private List<Float> pointY = new ArrayList<>();
    /**
     * Horizontal step between curve samples, and also the width of each shadow strip, so the
     * strips tile the area under the line.
     */
    private int segmentWidth;
    private boolean hasData = false;
    /**
     * Fraction of the way each point is raised from bounds.bottom to its mapped height; 0 keeps
     * the whole line flat on the bottom edge.
     */
    private float progress = 0;
    private RectF bounds = new RectF();
    private CurvePathBuilder pathBuilder;
    private Handler handler;
    private Float maxTemperature, minTemperature;
    private ObjectAnimator animator;
    /**
     * Shadow opacity from 0 to 1; at exactly 0, drawSegment skips the strips entirely.
     */
    private float shadowAlpha = 1.0f;
    private Drawable shadowDrawable;
    private int shadowHeight;
    private Bitmap temperatureNowBitmap;

    public HourlyForecastCurve(Context context) {
        this(context, null);
    }

    public HourlyForecastCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor stops here, leaving the paints unstyled and with no
        // animator, builder or bitmaps.
        if (isInEditMode()) {
            return;
        }
        segmentWidth = DensityUtils.dpToPx(context, 4.0f);
        handler = new Handler(Looper.getMainLooper());
        // Drives setProgress through its property name "progress", raising the points over 800 ms
        // until they sit 70% of the way to their mapped heights.
        animator = ObjectAnimator.ofFloat(HourlyForecastCurve.this, "progress", 0, 0.7f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the shadow while the line is still rising.
                shadowAlpha = 0f;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fades the shadow in over 500 ms after the rise ends, calling invalidate on each
                // frame because shadowAlpha is a plain field with no redrawing setter.
                ValueAnimator shadowAlphaAnimator = ValueAnimator.ofFloat(0, 1.0f);
                shadowAlphaAnimator.setDuration(500);
                shadowAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        shadowAlpha = animation.getAnimatedFraction();
                        invalidate();
                    }
                });
                shadowAlphaAnimator.start();
            }
        });

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 3.4f));
        linePaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        pathBuilder = new CurvePathBuilder(context, linePaint);

        textPaint.setTextSize(DensityUtils.dpToPx(context, 15.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, android.R.color.white));

        shadowDrawable = ContextCompat.getDrawable(context, R.drawable.hourly_curve_shadow);
        shadowHeight = shadowDrawable.getIntrinsicHeight();
        temperatureNowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_detail_temperature_now);
    }

    /**
     * Expects a non-empty list, because Collections.max and min throw NoSuchElementException on an
     * empty one. Only the first 24 entries are kept, and requestLayout is needed because the
     * measured width depends on the count.
     */
    public void setData(List<com.ihs.d.HourlyForecast> data) {
        temperatures.clear();
        boolean useCelsius = TemperatureUnit.isCelsius();
        for (int i = 0, size = data.size(); i < size && i < 24.0F; i++) {
            com.ihs.d.HourlyForecast hourlyForecast = data.get(i);
            if (useCelsius) {
                temperatures.add(hourlyForecast.getCelsius());
            } else {
                temperatures.add((float) hourlyForecast.getFahrenheit());
            }
        }

        maxTemperature = Collections.max(temperatures);
        minTemperature = Collections.min(temperatures);
        //pointCount+2 用于再最左边和最右边加一点
        curve = new SplineCurve(temperatures.size() + 2);
        hasData = true;
        // Shows the line at its final 0.7 height straight away, without running the animator.
        progress = 0.7f;
        requestLayout();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width grows with the data: 24 temperatures give 24 × 55dp = 1320dp. The height is
        // whatever size the parent's spec carries.
        setMeasuredDimension(DensityUtils.dpToPx(getContext(), 55.0f) * temperatures.size(), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pad = DensityUtils.dpToPx(getContext(), 0.0f);
        bounds.set(pad, 0, getWidth() - pad, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData) {
            return;
        }
        pathBuilder.reset();
        pointX.clear();
        pointY.clear();

        // Half a column width: splitting the bounds into 2n halves puts point i at the odd
        // multiple 2i + 1, the centre of column i. With 55dp columns the points sit at 27.5dp,
        // 82.5dp, 137.5dp and so on.
        float startOffsets = bounds.width() / (temperatures.size() * 2f);
        float initialPointY = bounds.bottom;
        // Negative scale, since min minus max is below zero: the highest temperature maps to
        // bounds.top and the lowest to bounds.bottom. Equal temperatures all map to bounds.top.
        float pointScale = minTemperature.equals(maxTemperature) ? 0 : bounds.height() / (minTemperature - maxTemperature);
        float textOffset = DensityUtils.dpToPx(getContext(), 13.0f);

        float firstX = 0, firstY = 0;
        for (int i = 0, size = temperatures.size(); i < size; i++) {
            float x = bounds.left + (i * 2 + 1) * startOffsets;
            float y = bounds.top + (temperatures.get(i) - maxTemperature) * pointScale;
            // Example with a bounds height of 200, max 30 and min 20: pointScale is 200 / (20 −
            // 30) = −20, so a 25° reading maps to 0 + (25 − 30) × −20 = 100. At progress 0.7 it is
            // drawn at 200 + 0.7 × (100 − 200) = 130.
            y = initialPointY + progress * (y - initialPointY);

            pointX.add(x);
            pointY.add(y);

            if (i == 0) {
                firstX = x;
                firstY = y;
            }

            // The label sits 13dp above its point and is rounded to whole degrees, so 21.6 is
            // shown as "22°".
            canvas.drawText(String.format(Locale.getDefault(), "%.0f°", temperatures.get(i)), x, y - textOffset, textPaint);
        }

        // Extrapolating the edge points needs two real points; with a single temperature only its
        // label is drawn, with no line, shadow or marker.
        if (pointY.size() < 2) {
            return;
        }
        //算好左右边界值
        pointX.add(0, bounds.left);
        // The left edge point lies half a column before the first point, so it continues the first
        // step's slope for half a step: y = y0 + (y0 − y1) × 0.5. With y0 = 130 and y1 = 150 that
        // gives 120.
        pointY.add(0, pointY.get(0) * 1.5f - pointY.get(1) * 0.5f);
        pointX.add(bounds.right);
        // The same half-step extrapolation is applied at the right end. The last two y values are
        // still real points here, because bounds.right has so far been appended only to pointX.
        pointY.add(pointY.get(pointY.size() - 1) * 1.5f - pointY.get(pointY.size() - 2) * 0.5f);
        curve.setPoints(pointX, pointY);
        //利用小线段模拟整个曲线，int数字取整数，预留一个小段，所以最后一步要补画
        int segmentNum = (int) ((pointX.get(pointX.size() - 1) - pointX.get(0)) / segmentWidth);
        float x = pointX.get(0);
        float y = curve.valueAt(x);
        // The path starts at the left edge point so that the first lineTo in addPoint has an
        // origin.
        pathBuilder.moveTo(x, y);
        for (int i = 0; i < segmentNum; i++) {
            drawSegment(canvas, x, y);
            x = x + segmentWidth;
            y = curve.valueAt(x);
        }
        //这是分开写的，这是补画的小线段
        drawSegment(canvas, x, y);
        // Strokes whatever is left in the builder after any early flushes.
        canvas.drawPath(pathBuilder.getPath(), linePaint);
        //增加今天在图上的标示
        canvas.drawBitmap(temperatureNowBitmap, firstX - temperatureNowBitmap.getWidth() * .5f,
                firstY - temperatureNowBitmap.getHeight() * .5f, bitmapPaint);
    }

    /**
     * Extends the line to this sample. While shadowAlpha is above zero, it also draws a
     * segmentWidth-wide shadow strip whose top-left corner is the sample.
     */
    private void drawSegment(Canvas canvas, float x, float y) {
        pathBuilder.addPoint(canvas, x, y);
        //线下加阴影
        if (Float.compare(shadowAlpha, 0f) != 0) {
            canvas.save();
            // Translating makes the drawable's bounds relative to the sample, so the strip starts
            // on the line and reaches shadowHeight pixels down.
            canvas.translate(x, y);
            shadowDrawable.setBounds(0, 0, segmentWidth, shadowHeight);
            // Maps the 0–1 fade onto the Drawable's 0–255 alpha range; for example, 0.5 becomes
            // 128.
            shadowDrawable.setAlpha(Math.round(shadowAlpha * 255f));
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Collects curve samples into one Path. Once a sample lies more than the larger screen
     * dimension from the point where the current path started, in either axis, it strokes what it
     * has onto the canvas and restarts from that sample.
     */
    private static class CurvePathBuilder {
        private Path path = new Path();
        private float lastY, lastX;
        private final float threshold;
        private Paint paint;

        public CurvePathBuilder(Context context, Paint paint) {
            this.paint = paint;
            Point displaySize = new Point();
            displaySize.x = DensityUtils.getScreenWidth(context);
            displaySize.y = DensityUtils.getScreenHeight(context);

            threshold = Math.max(displaySize.x, displaySize.y);
        }

        public void reset() {
            path.reset();
        }

        public void moveTo(float x, float y) {
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        public void addPoint(Canvas canvas, float x, float y) {
            path.lineTo(x, y);

            // lastX and lastY change only in moveTo, so the distance is measured from where the
            // current sub-path began, not from the previous sample. With small steps, a long line
            // is therefore stroked in pieces about one screen length wide.
            if (Math.abs(x - lastX) > threshold || Math.abs(y - lastY) > threshold) {
                canvas.drawPath(path, paint);
                path.reset();
                moveTo(x, y);
            }
        }

        public Path getPath() {
            return path;
        }

    }

}
