package ir.tapsell.sdk.vast;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Tapsell's VAST helper, an ad service that is not rebuilt here: it makes the ad's URL
 * from its arguments, with no network.
 */
public class TapsellVast {

    public static String getVastUrl(Context context, String zoneId, int adType, int position) {
        return new Uri.Builder().scheme("vast").authority("ads.stand-in")
                .appendQueryParameter("zone", zoneId)
                .appendQueryParameter("type", String.valueOf(adType))
                .appendQueryParameter("position", String.valueOf(position))
                .build().toString();
    }
}
