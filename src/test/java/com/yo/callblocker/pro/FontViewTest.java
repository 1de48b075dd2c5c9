package com.yo.callblocker.pro;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The build joins: a layout inflated under Robolectric gets the fonts of the app's assets. */
public class FontViewTest extends AppTestCase {

    @Test
    public void fontViewsInflatedFromLayoutGetAssetFonts() {
        View splash = LayoutInflater.from(context()).inflate(R.layout.splash_layout, null);
        TextView title = (TextView) splash.findViewById(R.id.splash_title_textview);
        TextView version = (TextView) splash.findViewById(R.id.version_code_textview);
        assertEquals(CustomTitleTextview.class, title.getClass());
        Typeface titleFont = Typeface.createFromAsset(context().getAssets(), "fonts/title.ttf");
        Typeface descriptionFont = Typeface.createFromAsset(context().getAssets(), "fonts/description.ttf");
        assertEquals(shadowFamily(titleFont), shadowFamily(title.getTypeface()));
        assertEquals(shadowFamily(descriptionFont), shadowFamily(version.getTypeface()));
        assertNotEquals(shadowFamily(Typeface.DEFAULT), shadowFamily(title.getTypeface()));
    }

    private static String shadowFamily(Typeface typeface) {
        return org.robolectric.Shadows.shadowOf(typeface).getFontDescription().getFamilyName();
    }
}
