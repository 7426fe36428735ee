package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An image view that takes a bitmap together with its display matrix.
 */
public interface ImageSettable {

    void setBitmap(Bitmap bitmap, Matrix matrix);
}
