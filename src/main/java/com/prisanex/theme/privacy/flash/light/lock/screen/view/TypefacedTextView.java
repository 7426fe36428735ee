/*
 * A TextView that picks its typeface from XML attributes: a font file path takes precedence over
 * an asset name, and the default typeface stays when neither is set or loading fails.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;

import java.io.File;

/**
 * 可以使用自定义字体的TextView
 */

public class TypefacedTextView extends TextView {
    private String fontFileName, fontAssetName;

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, where no custom font is applied.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        // Read by styleable index: index 1 is the asset name and index 0 the file name.
        fontAssetName = a.getString(1);
        fontFileName = a.getString(0);
        a.recycle();

        applyFont();
    }

    public void applyFont() {
        if (fontFileName != null) {
            try {
                File fontFile = FileUtils.fileForUrl(fontFileName);
                // An invalid file is skipped silently, leaving the current typeface.
                if (FileUtils.isValidFile(fontFile)) {
                    setTypeface(Typeface.createFromFile(fontFile));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (fontAssetName != null) {
            try {
                // Asset names are relative to the fonts folder, so "x.ttf" loads fonts/x.ttf.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontAssetName));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
