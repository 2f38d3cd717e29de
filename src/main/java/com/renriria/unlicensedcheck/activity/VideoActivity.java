/*
 * Plays video.mp4 from external storage while AuthenService runs and a timer polls the stored
 * result_check_code every 3 s. init resets the code to -1, starts playback and the service, and
 * creates the timer; onStart schedules the poll task and onStop cancels it. Each tick posts to the
 * main thread, where code 2 triggers a server query whose result is written back as the code, and
 * code 0 stops the video and opens ResultActivity. The video ending or failing to play also opens
 * ResultActivity.
 */
package com.renriria.unlicensedcheck.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.renriria.unlicensedcheck.R;
import com.renriria.unlicensedcheck.helper.LoadCacheResponseHandler;
import com.renriria.unlicensedcheck.helper.LoadDatahandler;
import com.renriria.unlicensedcheck.helper.RequestClient;
import com.renriria.unlicensedcheck.service.AuthenService;
import com.renriria.unlicensedcheck.util.DesUtils;
import com.renriria.unlicensedcheck.util.Log;
import com.renriria.unlicensedcheck.util.PreferencesUtils;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private MediaController mediaController;
    private VideoView videoView;
    /**
     * Static, so the position is shared by all instances; init resets it to 0, onPause saves it
     * and onResume seeks back to it.
     */
    private static int time;

    private Timer timer;
    private MyTask timerTask;
    /**
     * Poll period in seconds: 3 gives a 3000 ms period in onStart.
     */
    private static int perTimeTask = 3;
    /**
     * Stops a second query from starting while the code stays 2 over several ticks.
     */
    private boolean isLoading;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        String url = Environment.getExternalStorageDirectory().getPath() + "/video.mp4";
        Log.i("===url1: " + url);
        Uri uri = Uri.parse(url);
        time = 0;

        // -1 means no result yet; resetting it before the service starts keeps a code left from an
        // earlier run from closing this screen at once.
        PreferencesUtils.putInt(context, "result_check_code", -1);
        videoView = findViewById(R.id.videoView);
        // Two controllers are used: a new one is set before start, and then the hidden one
        // replaces it.
        mediaController = new MediaController(this, false);
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.setMediaController(mediaController);

        Intent intent = new Intent(context, AuthenService.class);
        intent.setAction("com.renriria.authenService");
        // The service is only started here; nothing in this screen stops it.
        startService(intent);

        isLoading = false;

        timer = new Timer();
        timerTask = new MyTask();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop cancels and drops the task, and a cancelled TimerTask cannot be scheduled again,
        // so each restart needs a fresh one.
        if (timerTask == null) {
            timerTask = new MyTask();
        }
        // The first poll runs at once, then again every perTimeTask seconds.
        timer.schedule(timerTask, 0, perTimeTask * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.timerTask != null) {
            // The Timer thread itself stays alive until onDestroy cancels it.
            this.timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("=== onCompletion");
        // Reaching the end of the video opens the result screen, whatever the stored code is.
        Intent intent = new Intent(context, ResultActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("======= onError " + mp + " " + what + " " + extra);
        Intent intent = new Intent(context, ResultActivity.class);
        startActivity(intent);
        finish();
        // Handled here, so the player does not go on to onCompletion and open the result twice.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i("=== 视频装载完成 ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the position saved in onPause; on the first resume, time is 0.
        videoView.seekTo(time);
        if (!videoView.isPlaying())
            videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before suspend, which releases the player.
        time = videoView.getCurrentPosition();
        if (videoView.canPause()) {
            videoView.suspend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer thread; onStop has already cancelled the task.
        timer.cancel();
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds no logic; it only lets the timer task post work from the Timer thread onto the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    // Polls the stored check result and reacts on the UI thread
    public class MyTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // -1 waits, 2 asks the server, and 0 stops the video and opens the result;
                    // other values do nothing here, so a server result of 1 leaves the video
                    // playing until it ends.
                    int state = PreferencesUtils.getInt(context, "result_check_code");
                    if (state != -1) {
                        if (state == 2 && !isLoading) {
                            isLoading = true;
                            getAuthenResult(PreferencesUtils.getString(context, "uuid"));
                        }
                        if (state == 0) {
                            videoView.stopPlayback();
                            Intent intent = new Intent(context, ResultActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            });
        }
    }

    /**
     * The server's result value becomes the new stored code, and the next tick acts on it: 0 opens
     * the result screen and 2 queries again.
     */
    private void getAuthenResult(String uuid) {
        try {
            RequestParams params = new RequestParams();
            RequestClient.getRequestClient().post("app/trc/trcAuth/getAuthLog?uuid=" + DesUtils.encode(uuid), params, "", "",
                    new LoadCacheResponseHandler(context, new LoadDatahandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.i("获取认证结果 response: " + response);
                            if (response != null) {
                                try {
                                    if (response.getInt("code") == 200 && response.has("data")) {
                                        Object obj = response.get("data");
                                        ResultActivity.Authen au = new Gson().fromJson(obj.toString(), ResultActivity.Authen.class);
                                        if (au != null) {
                                            PreferencesUtils.putInt(context, "result_check_code", au.result);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(e.toString());
                                }
                            }
                            // Cleared whatever the reply was, so a later tick with code 2 can
                            // query again.
                            isLoading = false;
                        }

                        @Override
                        public void onFailure(String responseString, JSONObject errorResponse) {
                            try {
                                isLoading = false;
                                // A failed request stores 0 before the toast, so the next tick
                                // moves to the result screen even when the message lookup throws.
                                PreferencesUtils.putInt(context, "result_check_code", 0);
                                showToast(errorResponse.getString("message"));
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onFinish() {
                            isLoading = false;
                        }
                    }));
        } catch (Exception e) {
            // An exception before the request is sent is treated the same as a failed request.
            isLoading = false;
            PreferencesUtils.putInt(context, "result_check_code", 0);
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_video;
    }

}
