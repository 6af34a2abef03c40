/*
 * Plays a VAST video ad from Tapsell and then opens the player for the post passed to this screen
 * in the "post" extra. onCreate initializes Tapsell, gets an ad URL and loads it into a VASTPlayer
 * that reports back to this activity. vastReady starts playback. An error, completion or dismissal
 * each hand off to playCartoon, which starts PlayerActivity with the same post. A click on the ad
 * does nothing here.
 */
package ir.elvaren.elvaren.views.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.views.player.PlayerActivity;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.vast.TapsellVast;

import org.nexage.sourcekit.vast.VASTPlayer;

public class VideoAdActivity extends AppCompatActivity implements VASTPlayer.VASTPlayerListener {
    private VASTPlayer vastPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);

        Tapsell.initialize(this, "YOUR_TAPSELL_APP_KEY");
        String adURL = TapsellVast.getVastUrl(this,
                "YOUR_TAPSELL_ZONE_ID",
                1, 3);

        // This activity is both the context and the listener, so the VASTPlayer callbacks below
        // are delivered to it.
        vastPlayer = new VASTPlayer(this, this);
        vastPlayer.loadVideoWithUrl(adURL);
    }

    @Override
    public void vastReady() {
        // Playback starts only once the player reports that the ad has loaded.
        vastPlayer.play();
    }

    @Override
    public void vastError(int error) {
        playCartoon();
    }

    @Override
    public void vastClick() {

    }

    @Override
    public void vastComplete() {
        playCartoon();
    }

    @Override
    public void vastDismiss() {
        playCartoon();
    }

    private void playCartoon() {
        // Only the first of the ad's closing callbacks opens the player.
        if (isFinishing()) {
            return;
        }
        // The post is passed on to the player exactly as this screen received it.
        Post post = getIntent().getParcelableExtra("post");
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("post", post);
        startActivity(intent);
        // Back from the player returns to the details, not to the ad.
        finish();
    }
}
