/*
 * Walks the user through eleven help steps, 0 to 10, tracked in stepIndex. Each step swaps the
 * instruction text in logText and shows either a demo clip in demoVideo or a still in videoImage.
 * Next moves one step forward and Back moves one step back. Each case rebuilds what its target
 * step shows rather than undoing the step it leaves. Next at step 10 closes the screen, and the
 * video listeners start each clip once it is loaded and loop it until playback is stopped or
 * another clip is set.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class HelpActivity extends Activity {

    public Button nextButton, prevButton;
    public ImageView videoImage;
    public TextView logText;
    public VideoView demoVideo;

    /**
     * Current step, 0 to 10. Each Next or Back case changes it by exactly one, and the end cases
     * close the screen instead of moving past the range.
     */
    public int stepIndex;

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help2);
        stepIndex = 0;

        logText = findViewById(R.id.tvLog);

        nextButton = (Button) findViewById(R.id.bNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication.logButtonClick("HelpActivity","Next");
                // Each case k shows step k+1: case 1 starts the first clip, cases 3 and 4 switch
                // clips, cases 6 to 8 show stills, and case 9 plays the last clip and relabels the
                // button.
                switch (stepIndex) {
                    case 0:
                        logText.setText(getResources().getString(R.string.help2_inst2));
                        stepIndex++;
                        // Back becomes visible as soon as there is a previous step to return to,
                        // and it is hidden again when Back reaches step 0.
                        prevButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        logText.setText(getResources().getString(R.string.help2_inst3));
                        demoVideo.setVisibility(View.VISIBLE);
                        // Setting a URI makes VideoView prepare the clip asynchronously, so
                        // playback starts in the OnPreparedListener below rather than here. The
                        // android.resource URI names a raw resource bundled in this package.
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video1));
                        stepIndex++;
                        break;
                    case 2:
                        logText.setText(getResources().getString(R.string.help2_inst3_2));
                        stepIndex++;
                        break;
                    case 3:
                        // The running clip is stopped before the next one is set, so only one clip
                        // plays at a time.
                        demoVideo.stopPlayback();
                        logText.setText(getResources().getString(R.string.help2_inst4));
                        demoVideo.setVisibility(View.VISIBLE);
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video2));
                        stepIndex++;
                        break;
                    case 4:
                        demoVideo.stopPlayback();
                        logText.setText(getResources().getString(R.string.help2_inst5));
                        demoVideo.setVisibility(View.VISIBLE);
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video3));
                        stepIndex++;
                        break;
                    case 5:
                        logText.setText(getResources().getString(R.string.help2_inst5_2));
                        stepIndex++;
                        break;
                    case 6:
                        demoVideo.stopPlayback();
                        logText.setText(getResources().getString(R.string.help2_inst6));
                        videoImage.setVisibility(View.VISIBLE);
                        // Puts the surface back on top before hiding it, the same state onCreate
                        // leaves it in, so the prepared listener can lower it again when the next
                        // clip starts.
                        demoVideo.setZOrderOnTop(true);
                        demoVideo.setVisibility(View.GONE);
                        videoImage.setImageResource(R.drawable.help2new);
                        stepIndex++;
                        break;
                    case 7:
                        logText.setText(getResources().getString(R.string.help2_inst6_2));
                        videoImage.setImageResource(R.drawable.help3new);
                        stepIndex++;
                        break;
                    case 8:
                        logText.setText(getResources().getString(R.string.help2_inst7));
                        videoImage.setImageResource(R.drawable.help4new);
                        stepIndex++;
                        break;
                    case 9:
                        logText.setText(getResources().getString(R.string.help2_inst8));
                        demoVideo.setVisibility(View.VISIBLE);
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video4));
                        stepIndex++;
                        // On the last step the Next button takes the finish label; Back from step
                        // 10 restores help2_sig.
                        nextButton.setText(getString(R.string.help2_fin));
                        break;
                    case 10:
                        demoVideo.stopPlayback();
                        // Step 10 is final: playback stops and the activity closes instead of
                        // advancing.
                        finish();
                        break;
                }
            }
        });

        prevButton = (Button) findViewById(R.id.bPre);
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication.logButtonClick("HelpActivity","Back");
                // Each case k restores step k-1 in full, because the step being left may have
                // shown a clip or a still that the earlier step does not show.
                switch (stepIndex) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        logText.setText(getResources().getString(R.string.help2_inst1));
                        stepIndex--;
                        prevButton.setVisibility(View.GONE);
                        break;
                    case 2: //de inst3 a inst2
                        // Step 1 shows the help1new still, so the clip from step 2 is stopped and
                        // hidden and the still comes back.
                        videoImage.setImageResource(R.drawable.help1new);
                        videoImage.setVisibility(View.VISIBLE);
                        demoVideo.stopPlayback();
                        demoVideo.setVisibility(View.GONE);
                        logText.setText(getResources().getString(R.string.help2_inst2));
                        stepIndex--;
                        break;
                    case 3: //de inst3_2 a inst3
                        logText.setText(getResources().getString(R.string.help2_inst3));
                        stepIndex--;
                        break;
                    case 4: //de inst4 a inst3_2
                        demoVideo.setVisibility(View.VISIBLE);
                        // Step 3 plays the first clip, so coming back from step 4 reloads that
                        // clip from the start rather than continuing the second one.
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video1));
                        logText.setText(getResources().getString(R.string.help2_inst3_2));
                        stepIndex--;
                        break;
                    case 5://de inst5 a inst4
                        demoVideo.stopPlayback();
                        logText.setText(getResources().getString(R.string.help2_inst4));
                        demoVideo.setVisibility(View.VISIBLE);
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video2));
                        stepIndex--;
                        break;
                    case 6: //de inst5_2 a inst5
                        logText.setText(getResources().getString(R.string.help2_inst5));
                        stepIndex--;
                        break;
                    case 7://de inst6 a inst5_2
                        logText.setText(getResources().getString(R.string.help2_inst5_2));
                        demoVideo.setVisibility(View.VISIBLE);
                        demoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.help_video3));
                        stepIndex--;
                        break;
                    case 8://de inst6_2 a inst6
                        logText.setText(getResources().getString(R.string.help2_inst6));
                        videoImage.setImageResource(R.drawable.help2new);
                        videoImage.setVisibility(View.VISIBLE);

                        stepIndex--;
                        break;
                    case 9:
                        logText.setText(getResources().getString(R.string.help2_inst6_2));
                        videoImage.setImageResource(R.drawable.help3new);
                        stepIndex--;
                        break;
                    // Leaving the last step stops the fourth clip, hides the video, brings back
                    // the help4new still and resets the button label to help2_sig.
                    case 10:
                        videoImage.setImageResource(R.drawable.help4new);
                        videoImage.setVisibility(View.VISIBLE);
                        demoVideo.stopPlayback();
                        demoVideo.setZOrderOnTop(true);
                        demoVideo.setVisibility(View.GONE);
                        nextButton.setText(getString(R.string.help2_sig));
                        logText.setText(getResources().getString(R.string.help2_inst7));
                        stepIndex--;
                        break;
                }
            }
        });
        // Hidden at step 0 because there is nothing before it; Next shows it when leaving step 0.
        prevButton.setVisibility(View.GONE);

        videoImage = (ImageView) findViewById(R.id.imgVideo);

        demoVideo = (VideoView) findViewById(R.id.videoDemo);
        // The surface starts on top and hidden, and it becomes visible only when a step sets a
        // clip.
        demoVideo.setZOrderOnTop(true);
        demoVideo.setVisibility(View.GONE);
        demoVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Playback begins only once preparation finishes, and the surface is then lowered
                // from the top Z order.
                demoVideo.start();
                demoVideo.setZOrderOnTop(false);

            }
        });

        // Loop the demo video
        demoVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Rewinding and restarting on completion makes each clip loop until a step stops
                // it or sets another.
                demoVideo.seekTo(0);
                demoVideo.start();
            }
        });

        demoVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int nWhat, int nExtra) {
                // Returning false leaves the error unhandled, so VideoView falls back to its own
                // default error handling.
                return false;
            }
        });

        // Same landscape rule as the other screens: applied only below Android O.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

    }
}
