/*
 * Plays the Post from the "post" extra in a VideoView with standard media controls. It uses the
 * downloaded file under Downloads/elvaren if that file exists, and the lowest-quality stream URL
 * if not. A play event is logged on create, and on stop an event with the playback position in
 * milliseconds.
 */
package ir.elvaren.elvaren.views.player;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ir.elvaren.elvaren.R;
import ir.elvaren.elvaren.models.Post;
import ir.elvaren.elvaren.utils.FirebaseUtils;
import ir.elvaren.elvaren.utils.StringUtils;

import java.io.File;

/**
 * Plays the lowest available stream of the "post" extra, or its downloaded file.
 */
public class PlayerActivity extends AppCompatActivity {

    private Post post;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        post = getIntent().getParcelableExtra("post");

        videoView = findViewById(R.id.activity_player_video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The download is saved under Downloads/elvaren with the decoded name of the lowest stream.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "elvaren/" + StringUtils.getDecodedFileName(post.getLowestAvailableQuality()));
        // The path is built from the same URL and decoded name that DetailsActivity.download saves
        // to, so a downloaded post plays from storage.
        videoView.setVideoPath(saved.exists() ? saved.getPath() : post.getLowestAvailableQuality());
        videoView.requestFocus();
        videoView.start();
        FirebaseUtils.logPlayed(FirebaseAnalytics.getInstance(this), post);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logged on every stop, including when the screen is only hidden, with the position
        // reached at that moment.
        FirebaseUtils.logStopped(FirebaseAnalytics.getInstance(this), post, videoView.getCurrentPosition());
    }
}
