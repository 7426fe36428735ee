/*
 * Shows a pulsing ball in a full-size vertical layout and moves it down as progress falls, colored
 * from green through orange to red. setProgress picks a color, stores the progress capped at 100,
 * passes both to the ball and recomputes the ball's top margin from the current height. The height
 * is zero before layout, so the margin is recomputed when the window gains focus. Progress
 * survives state save and restore through SavedState.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class BallAnimationView extends LinearLayout {

    private int redColor;
    private int orangeColor;
    private int greenColor;

    /**
     * Percent used for positioning and saving; values above 100 are stored as 100.
     */
    private int progress;

    private PulsingBallsView ball;

    public BallAnimationView(Context context) {
        this(context, null);
    }

    public BallAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, DensityUtils.dpToPx(context, 3), 1f, 0.1f, 0xFFFF0000);
    }

    /**
     * The public constructors all end here with a 3 dp radius, a size range from 1 to 0.1 and a
     * fixed default color.
     */
    private BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int ballRadius, float startSize, float endSize, int color) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        redColor = getResources().getColor(R.color.clean_app_red);
        orangeColor = getResources().getColor(R.color.clean_app_orange);
        greenColor = getResources().getColor(R.color.clean_app_green);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progress = 80;
        ball = new PulsingBallsView(context, null);
        ball.setBallParams(ballRadius, startSize, endSize);
        ball.setBallColor(color);
        ball.setupPaint();
        ball.setupBalls();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                ball.startAnimation();
            }
        }, 1000);

        // The ball is added before setProgress runs, so it already has layout params for
        // updateBallPosition to set a margin on.
        addView(ball);

        setProgress(progress);
    }

    /**
     * With no thresholds the color comes from fixed bands; otherwise the first threshold is the
     * upper and the second the lower end of a blend. The color uses the raw value.
     */
    public void setProgress(int progress, int... threshold) {
        int color;
        if (threshold.length == 0) {
            color = colorForPercent(progress);
        } else {
            color = blendColor(progress, threshold[0], threshold[1]);
        }
        this.progress = progress <= 100 ? progress : 100;
        ball.setProgress(progress);
        ball.setProgressColor(color);
        updateBallPosition();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // getHeight is zero until layout, so the margin set during construction is 0; regaining
        // focus recomputes it with the real height.
        if (hasWindowFocus) {
            updateBallPosition();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private void updateBallPosition() {
        int actualHeight = getHeight();

        // Progress 80 in a 500 px tall view gives (1 - 0.8) * 500 = 100 px, so higher progress
        // puts the ball nearer the top.
        int topMargin = (int) ((1 - (float) progress / 100) * actualHeight);
        ViewGroup.LayoutParams layoutParam = ball.getLayoutParams();
        if (layoutParam != null) {
            ((LayoutParams) layoutParam).topMargin = topMargin;
        }
        ball.setLayoutParams(layoutParam);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = this.progress;
        return ss;

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
    }

    /**
     * Below 40 is green, 40 to 79 orange, 80 and above red, so the constructor's 80 starts red.
     */
    private int colorForPercent(int percent) {
        if (percent < 40) {
            return greenColor;
        } else if (percent < 80) {
            return orangeColor;
        }
        return redColor;
    }

    /**
     * Interpolates each RGB channel linearly, giving minColor at minThreshold and maxColor at
     * maxThreshold. Equal thresholds give equal colors and return early, so the division below
     * never sees a zero span.
     */
    private int blendColor(int progress, int maxThreshold, int minThreshold) {
        int maxColor = colorForPercent(maxThreshold);
        int minColor = colorForPercent(minThreshold);

        if (maxColor == minColor) {
            return maxColor;
        }
        // A red-to-green span is split at orange: for max 90 and min 30 the midpoint is 60, so
        // progress 70 blends orange to red.
        if (maxColor == redColor && minColor == greenColor) {
            if (progress > (maxThreshold + minThreshold) / 2) {
                minColor = orangeColor;
            } else {
                maxColor = orangeColor;
            }
        }

        int red = (Color.red(maxColor) * (progress - minThreshold) / (maxThreshold - minThreshold)
                + Color.red(minColor) * (maxThreshold - progress) / (maxThreshold - minThreshold));
        int green = (Color.green(maxColor) * (progress - minThreshold) / (maxThreshold - minThreshold)
                + Color.green(minColor) * (maxThreshold - progress) / (maxThreshold - minThreshold));
        int blue = (Color.blue(maxColor) * (progress - minThreshold) / (maxThreshold - minThreshold)
                + Color.blue(minColor) * (maxThreshold - progress) / (maxThreshold - minThreshold));
        return Color.rgb(red, green, blue);
    }

    private static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
        }

        /**
         * Writes progress after the parent state; the Parcel constructor reads it back in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
