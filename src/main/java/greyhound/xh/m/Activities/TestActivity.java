package greyhound.xh.m.Activities;

import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import greyhound.xh.m.R;

public class TestActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_notifications);
        // Plays the coin sound once each time this activity is created, including after it is
        // recreated; each player is released when its sound ends.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sound_coins);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();

    }
}
