/*
 * Applies a regular or bold typeface from the app's assets to text views and to menu item titles.
 * Each call loads the typeface anew with Typeface.createFromAsset and sets it on every item
 * passed.
 */
package ir.elvaren.elvaren.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.TextView;

public class FontUtils {

    public static void applyYekan(AssetManager assetManager, TextView... textViews) {
        Typeface tf = Typeface.createFromAsset(assetManager, "font/IRANYekanRegular.ttf");
        for (TextView tv : textViews) {
            tv.setTypeface(tf);
        }
    }

    public static void applyYekanBold(TextView... textViews) {
        // The asset manager comes from the first view's context, so at least one view must be
        // passed; an empty call throws ArrayIndexOutOfBoundsException.
        Typeface tf = Typeface.createFromAsset(textViews[0].getContext().getAssets(), "font/IRANYekanBold.ttf");
        for (TextView tv : textViews) {
            tv.setTypeface(tf);
        }
    }

    public static void applyYekan(AssetManager assetManager, MenuItem... menuItems) {
        Typeface tf = Typeface.createFromAsset(assetManager, "font/IRANYekanRegular.ttf");
        for (MenuItem menuItem : menuItems) {
            SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
            // The span runs from 0 to the title's length, so the whole title is drawn in the
            // typeface.
            mNewTitle.setSpan(new CustomTypeFaceSpan("", tf), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(mNewTitle);
        }
    }
}
