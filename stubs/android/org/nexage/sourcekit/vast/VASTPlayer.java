package org.nexage.sourcekit.vast;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the VAST video-ad player, an ad service that is not rebuilt here. It shows no video:
 * a non-empty ad URL is ready at once, and playing it completes at once.
 */
public class VASTPlayer {

    public static final int ERROR_NO_URL = 1;

    private final VASTPlayerListener listener;

    public VASTPlayer(Context context, VASTPlayerListener listener) {
        this.listener = listener;
    }

    public void loadVideoWithUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            listener.vastError(ERROR_NO_URL);
        } else {
            listener.vastReady();
        }
    }

    public void play() {
        listener.vastComplete();
    }

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int error);

        void vastClick();

        void vastComplete();

        void vastDismiss();
    }
}
