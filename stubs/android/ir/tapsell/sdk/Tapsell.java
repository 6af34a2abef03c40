package ir.tapsell.sdk;

import android.content.Context;

/**
 * Stand-in for the Tapsell ad SDK, an ad service that is not rebuilt here: it has nothing to set up.
 */
public class Tapsell {

    public static void initialize(Context context, String appKey) {
    }
}
