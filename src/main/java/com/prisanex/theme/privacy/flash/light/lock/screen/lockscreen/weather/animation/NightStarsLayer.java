/*
 * Draws twenty star bitmaps across the upper sky, each fading out and back in on its own timer
 * while the field drifts sideways under the layer's animator. The constructor loads six star
 * images, derives a parabola from the screen width, places the stars in a grid through createStars
 * and wires the animator. Each update stores the animated value in scrollOffset and invalidates
 * the view, and drawAnimated turns that offset into a wrapped x, a curved y and an alpha per star.
 * drawStatic draws the stars at their fixed x with no fading, and drawPreview draws nothing.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.LinearInterpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NightStarsLayer extends AnimLayer {
    private int rows = 4;
    private int columns = 5;
    private int layers = 1;
    private int starCount = columns * rows * layers;

    private int travelDistance;
    /**
     * Static, so every instance shares topMargin and skyHeight, and the most recently constructed
     * layer's values apply to all of them.
     */
    private static int topMargin;
    private static int skyHeight;

    private Bitmap starLeftLarge;
    private Bitmap starRightLarge;
    private Bitmap starLeftMedium;
    private Bitmap starRightMedium;
    private Bitmap starLeftSmall;
    private Bitmap starRightSmall;

    private long startTime;
    /**
     * Null until the animator's first update; drawAnimated unboxes it, so the animator has to run
     * before animated drawing.
     */
    private Float scrollOffset;
    private int screenWidth;
    private float curveFactor;
    private float linearTerm;
    private float baseY;

    private Bitmap[] starBitmaps;
    private List<Star> stars = new ArrayList<>(starCount);

    private class Star {
        /**
         * Frames left in the hold state (0) before the star starts fading out; set to 20 by reset.
         */
        private int fadeTicks;
        public int bitmapIndex;
        public float x;
        public float baseY;
        public float y;
        public float shiftedX;
        public int alpha;
        public int state; // 0: holding before fade-out, 4: fading in, 5: fading out
        public long delay; // ms
        public int speed;

        public Star(float x, float baseY, int bitmapIndex, int state, long delay, int speed) {
            this.x = x;
            this.baseY = baseY;
            y = baseY;
            shiftedX = x;
            this.bitmapIndex = bitmapIndex;
            this.state = state;
            this.delay = delay;
            this.speed = speed;
            // A star that starts in state 5 starts at alpha 0, so its first eligible frame clamps
            // to 0 and switches it to fading in.
            alpha = state == 5 ? 0 : 255;
        }

        public void reset() {
            state = 0;
            fadeTicks = 20;
        }

        public boolean tickCountdown() {
            fadeTicks--;
            return fadeTicks == 0;
        }
    }

    public NightStarsLayer(WeatherAnimView view) {
        super(view);

        travelDistance = DensityUtils.dpToPx(view.getContext(), 100f);
        topMargin = DensityUtils.dpToPx(view.getContext(), 100f);
        skyHeight = DensityUtils.dpToPx(view.getContext(), 300f);

        starLeftLarge = BitmapLoader.loadBitmap(R.drawable.weather_detail_night_bg_star_left_l);
        starRightLarge = BitmapLoader.loadBitmap(R.drawable.weather_detail_night_bg_star_right_l);
        starLeftMedium = BitmapLoader.loadBitmap(R.drawable.weather_detail_night_bg_star_left_m);
        starRightMedium = BitmapLoader.loadBitmap(R.drawable.weather_detail_night_bg_star_right_m);
        starLeftSmall = BitmapLoader.loadBitmap(R.drawable.weather_detail_night_bg_star_left_s);
        starRightSmall = BitmapLoader.loadBitmap(R.drawable.weather_detail_night_bg_star_right_s);

        starBitmaps = new Bitmap[6];
        starBitmaps[0] = starLeftLarge;
        starBitmaps[1] = starRightLarge;
        starBitmaps[2] = starLeftMedium;
        starBitmaps[3] = starRightMedium;
        starBitmaps[4] = starLeftSmall;
        starBitmaps[5] = starRightSmall;

        screenWidth = DensityUtils.getScreenWidth(view.getContext());
        // Together with linearTerm this gives a lift of curveFactor * x * (x - screenWidth), which
        // is zero at both edges and lowest in the middle; for example, with screenWidth 1080 and
        // travelDistance 300, x = 540 gives -100, so centre stars sit travelDistance / 3 higher.
        curveFactor = 4f * travelDistance / (screenWidth * 3 * screenWidth);
        linearTerm = -curveFactor * screenWidth;
        // Because baseY equals skyHeight, the draw formula reduces to the star's own baseY plus
        // the curve lift.
        baseY = skyHeight;

        createStars();

        animator.setDuration(40000);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                NightStarsLayer.this.animView.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                for (Star star : stars) {
                    // The draw methods recompute y on every frame, so this reset holds only until
                    // the next draw.
                    star.y = star.baseY;
                }
            }
        });
    }

    private void createStars() {
        Random random = new Random();
        // The grid has `columns` cells across and `rows` bands down between topMargin and
        // skyHeight. With layers at 1, each of the 20 stars gets its own cell.
        int cellWidth = screenWidth / columns;
        int cellHeight = (skyHeight - topMargin) / rows;
        for (int i = 0; i < starCount; i++) {
            int index = i / layers;
            int col = index % columns;
            int row = index / columns;
            int x = random.nextInt(cellWidth) + col * cellWidth;
            int y = random.nextInt(cellHeight) + topMargin + row * cellHeight;
            // state is 4, 5 or 6, delay is 0, 1000 or 2000 ms, and speed is 4 to 6 alpha steps per
            // frame.
            int state = random.nextInt(3) + 4;
            int bitmapIndex = random.nextInt(6);
            long delay = random.nextInt(3) * 1000;
            int speed = random.nextInt(3) + 4;
            Star star = new Star(x, y, bitmapIndex, state, delay, speed);
            stars.add(star);
        }
    }

    @Override
    public void drawPreview(Canvas canvas) {

    }

    @Override
    public void start() {
        super.start();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void drawStatic(Canvas canvas) {
        for (int i = 0; i < starCount; i++) {
            Star star = stars.get(i);
            // Same curve as drawAnimated but at the unshifted x, so a static frame shows the grid
            // at rest.
            star.y = curveFactor * star.x * star.x + linearTerm * star.x + baseY - (skyHeight - star.baseY);
            if (!starBitmaps[star.bitmapIndex].isRecycled())
                canvas.drawBitmap(starBitmaps[star.bitmapIndex], star.x, star.y, paint);
        }
    }

    @Override
    public void drawAnimated(Canvas canvas) {
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < starCount; i++) {
            Star star = stars.get(i);
            // The star moves left by scrollOffset times the screen width; adding one width when it
            // goes negative wraps it back in from the right edge.
            star.shiftedX = star.x - screenWidth * scrollOffset;
            if (star.shiftedX < 0) star.shiftedX += screenWidth;

            // Fading waits until `delay` ms have passed since start(); at speed 5, a fade from 255
            // down to 0 takes 51 frames.
            if (star.state == 5 && elapsed > star.delay) {
                star.alpha -= star.speed;
                if (star.alpha <= 0) {
                    star.alpha = 0;
                    star.state = 4;
                }
            } else if (star.state == 4 && elapsed > star.delay) {
                star.alpha += star.speed;
                if (star.alpha >= 255) {
                    star.alpha = 255;
                    // reset puts the star into the hold state, and the check below runs in the
                    // same frame, so the first of its 20 ticks is used at once.
                    star.reset();
                }
            }
            if (star.state == 0 && star.tickCountdown()) {
                star.state = 5;
            }

            // The star's own alpha is scaled by the layer-wide layerAlpha, so the layer can dim
            // all of its stars together.
            paint.setAlpha((int) (star.alpha * layerAlpha));
            star.y = curveFactor * star.shiftedX * star.shiftedX + linearTerm * star.shiftedX + baseY - (skyHeight - star.baseY);
            if (!starBitmaps[star.bitmapIndex].isRecycled())
                canvas.drawBitmap(starBitmaps[star.bitmapIndex], star.shiftedX, star.y, paint);
        }
    }
}
