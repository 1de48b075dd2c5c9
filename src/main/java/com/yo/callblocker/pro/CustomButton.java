/*
 * Button that loads fonts/description.ttf from assets and applies it as its typeface, whether
 * created in code or inflated from XML.
 */
package com.yo.callblocker.pro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    private String fontFile;
    private Context context;

    /**
     * Used when the button is built in code; it applies the same font as the XML constructor.
     */
    public CustomButton(Context context) {
        super(context);
        this.context = context;
        this.fontFile = "description.ttf";
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.fontFile = "description.ttf";
        applyFont();
    }

    private void applyFont() {
        // Each construction reads the font from assets again, and a missing asset throws, failing
        // creation.
        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/" + fontFile);
        setTypeface(font);
    }
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
