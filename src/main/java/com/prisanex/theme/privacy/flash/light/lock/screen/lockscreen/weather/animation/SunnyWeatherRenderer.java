/*
 * Draws a sunny scene: a sun bitmap pinned to the top-right corner, plus a light beam and two
 * hexagons that all swing about one pivot on the screen's right edge, 20 dp down. The constructor
 * loads the four bitmaps, works out their fixed offsets and wires two animators. Their listeners
 * rebuild three shared matrices on each frame and invalidate the view, and the draw methods only
 * paint with those matrices. The bob animator's pose at value 1 (30°, big hexagon down by
 * bobAmount, small one up by it) is the rotate animator's pose at value 0, so the rotate animator
 * can pick up where the bob ended.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class SunnyWeatherRenderer extends AnimLayer {

    /**
     * Equal to the screen width, so every rotation turns about the right edge; it is also the
     * reference for centring the light and the hexagons.
     */
    private int pivotX;

    private int pivotY;
    private int sunOffsetX;
    private int sunWidth;
    /**
     * Angles in degrees. The bob listener turns from initialAngle by minus angleDelta times its
     * value: 50° at value 0, 30° at value 1.
     */
    private float initialAngle = 50;
    private float angleDelta = 20f;

    /**
     * 30° (50 − 20), the angle where the bob pose stands at value 1; the rotate listener adds
     * reverseAngleDelta times its value, reaching 45° at value 1.
     */
    private float reverseStartAngle = initialAngle - angleDelta;
    private float reverseAngleDelta = 15f;

    private Bitmap sunBitmap;

    private int lightWidth;
    private Bitmap lightBitmap;
    private Matrix lightMatrix;
    private int lightX;

    /**
     * Vertical travel of the hexagons, 20 dp; as the bob value rises the big one moves down by it
     * while the small one moves up, so they drift apart.
     */
    private int bobAmount;

    private Bitmap bigHexagonBitmap;
    private Bitmap smallHexagonBitmap;
    private Matrix bigHexMatrix;
    private Matrix smallHexMatrix;
    private int bigHexY;
    private int smallHexY;


    public SunnyWeatherRenderer(WeatherAnimView view) {
        super(view);
        pivotY = DensityUtils.dpToPx(view.getContext(), 20);
        bobAmount = DensityUtils.dpToPx(view.getContext(), 20);

        pivotX = DensityUtils.getScreenWidth(animView.getContext());

        sunBitmap = BitmapLoader.loadBitmap(R.drawable.weather_detail_sunny_bg_sun);
        lightBitmap = BitmapLoader.loadBitmap(R.drawable.weather_detail_sunny_bg_light);
        bigHexagonBitmap = BitmapLoader.loadBitmap(R.drawable.weather_detail_sunny_bg_hexagon_big);
        smallHexagonBitmap = BitmapLoader.loadBitmap(R.drawable.weather_detail_sunny_bg_hexagon_small);

        sunWidth = sunBitmap.getWidth();
        // Puts the sun's right edge on the screen's right edge; the sun is drawn at this x with
        // its top at 0.
        sunOffsetX = pivotX - sunWidth;

        lightWidth = lightBitmap.getWidth();
        // Centres the light bitmap horizontally on the pivot before it is rotated.
        lightX = pivotX - lightWidth / 2;

        // Both hexagons start above the sun's bottom edge, the small one 20 dp higher than the big
        // one.
        bigHexY = sunBitmap.getHeight() - DensityUtils.dpToPx(view.getContext(), 60);
        smallHexY = sunBitmap.getHeight() - DensityUtils.dpToPx(view.getContext(), 80);

        lightMatrix = new Matrix();
        bigHexMatrix = new Matrix();
        smallHexMatrix = new Matrix();

        bobAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bobAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                lightMatrix.reset();
                bigHexMatrix.reset();
                smallHexMatrix.reset();

                // Both listeners reset and rebuild all three matrices on every frame. They
                // translate first, then rotate about (pivotX, pivotY), so the rotation also
                // swings the translated position.
                lightMatrix.setTranslate(lightX, pivotY);
                lightMatrix.postRotate(initialAngle - angleDelta * value, pivotX, pivotY);

                // The x centres the big hexagon on pivotX; the y grows with value, e.g. at value
                // 0.5 and a bobAmount of 40 px it sits 20 px below bigHexY before the rotation.
                bigHexMatrix.setTranslate(
                        pivotX - bigHexagonBitmap.getWidth() / 2,
                        bigHexY + bobAmount * value
                );
                bigHexMatrix.postRotate(
                        initialAngle - angleDelta * value,
                        pivotX,
                        pivotY);


                // Mirrors the big hexagon: subtracting the offset moves it up as value rises.
                smallHexMatrix.setTranslate(
                        pivotX - smallHexagonBitmap.getWidth() / 2,
                        smallHexY - bobAmount * value
                );
                smallHexMatrix.postRotate(
                        initialAngle - angleDelta * value,
                        pivotX,
                        pivotY);

                animView.invalidate();
            }
        });
        bobAnimator.setDuration(2300);

        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimator.setDuration(10000);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                lightMatrix.reset();
                bigHexMatrix.reset();
                smallHexMatrix.reset();


                lightMatrix.setTranslate(lightX, pivotY);
                // Starts at 30° and adds 15° times value, so at value 1 the beam rests at 45°, not
                // back at 50°.
                lightMatrix.postRotate(reverseStartAngle + reverseAngleDelta * value, pivotX, pivotY);

                // bobAmount - bobAmount * value runs the big hexagon from bigHexY + bobAmount back
                // to bigHexY, undoing the bob offset; the small hexagon below does the reverse.
                bigHexMatrix.setTranslate(
                        pivotX - bigHexagonBitmap.getWidth() / 2,
                        bigHexY + bobAmount - bobAmount * value
                );
                bigHexMatrix.postRotate(
                        reverseStartAngle + reverseAngleDelta * value,
                        pivotX,
                        pivotY);


                smallHexMatrix.setTranslate(
                        pivotX - smallHexagonBitmap.getWidth() / 2,
                        smallHexY - bobAmount + bobAmount * value
                );
                smallHexMatrix.postRotate(
                        reverseStartAngle + reverseAngleDelta * value,
                        pivotX,
                        pivotY);

                animView.invalidate();
            }
        });
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        // A running bob is cancelled before it is started again, so start() plays it from its
        // beginning.
        if (bobAnimator.isRunning()) {
            bobAnimator.cancel();
        }
        bobAnimator.start();
    }

    @Override
    public void drawAnimated(Canvas canvas) {
        // Skips the whole frame if any of the four bitmaps has been recycled, since drawing a
        // recycled bitmap throws. Paint order is sun, light, big hexagon, small hexagon, so later
        // ones cover the sun.
        if (!sunBitmap.isRecycled() && !lightBitmap.isRecycled() && !bigHexagonBitmap.isRecycled() && !smallHexagonBitmap.isRecycled()) {
            canvas.drawBitmap(sunBitmap, sunOffsetX, 0, paint);

            // The resting pose (50°, no bob offset) stands until the update listeners write theirs;
            // each matrix is identity only before then.
            if (lightMatrix.isIdentity()) {
                lightMatrix.setTranslate(lightX, pivotY);
                lightMatrix.postRotate(initialAngle, pivotX, pivotY);
            }
            canvas.drawBitmap(lightBitmap, lightMatrix, paint);

            if (bigHexMatrix.isIdentity()) {
                bigHexMatrix.setTranslate(
                        pivotX - bigHexagonBitmap.getWidth() / 2,
                        bigHexY
                );
                bigHexMatrix.postRotate(
                        initialAngle,
                        pivotX,
                        pivotY
                );
            }
            canvas.drawBitmap(bigHexagonBitmap, bigHexMatrix, paint);

            if (smallHexMatrix.isIdentity()) {
                smallHexMatrix.setTranslate(
                        pivotX - smallHexagonBitmap.getWidth() / 2,
                        smallHexY
                );
                smallHexMatrix.postRotate(
                        initialAngle,
                        pivotX,
                        pivotY
                );
            }
            canvas.drawBitmap(smallHexagonBitmap, smallHexMatrix, paint);

        }
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // Paints the matrices exactly as the last listener or drawAnimated call left them, with no
        // resting-pose fallback; while a matrix is still identity its bitmap lands at the canvas
        // origin.
        if (!sunBitmap.isRecycled() && !lightBitmap.isRecycled() && !bigHexagonBitmap.isRecycled() && !smallHexagonBitmap.isRecycled()) {
            canvas.drawBitmap(sunBitmap, sunOffsetX, 0, paint);
            canvas.drawBitmap(lightBitmap, lightMatrix, paint);
            canvas.drawBitmap(bigHexagonBitmap, bigHexMatrix, paint);
            canvas.drawBitmap(smallHexagonBitmap, smallHexMatrix, paint);
        }
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (!sunBitmap.isRecycled() && !lightBitmap.isRecycled() && !bigHexagonBitmap.isRecycled() && !smallHexagonBitmap.isRecycled()) {
            canvas.drawBitmap(sunBitmap, sunOffsetX, 0, paint);
            canvas.drawBitmap(lightBitmap, lightMatrix, paint);
            canvas.drawBitmap(bigHexagonBitmap, bigHexMatrix, paint);
            canvas.drawBitmap(smallHexagonBitmap, smallHexMatrix, paint);
        }
    }

}
