/*
 * Scales each ViewPager page by its distance from the centre: position 0 stays full size, 1 or
 * more shrinks to 0.85, and 0.5 gives 0.925.
 */
package ir.elvaren.elvaren.views.home.featured;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Scales down the cards beside the centre one.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {

    private static final float SIDE_SCALE = 0.85f;

    public ShadowTransformer(ViewPager viewPager, CardPagerAdapter adapter) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float scale = 1 - (1 - SIDE_SCALE) * Math.min(1f, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
