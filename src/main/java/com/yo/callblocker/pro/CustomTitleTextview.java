/*
 * TextView for titles: when inflated from XML, it loads fonts/title.ttf from assets and applies it
 * as its typeface.
 */
package com.yo.callblocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTitleTextview extends TextView {
    private String fontFile;
    private Context context;

    public CustomTitleTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.fontFile = "title.ttf";
        applyFont();
    }

    private void applyFont() {
        // Reads the font from assets for each new view. A missing asset throws during inflation.
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/" + fontFile);
        setTypeface(font);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
