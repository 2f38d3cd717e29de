/*
 * Plays short voice-prompt clips from raw resources, chosen by an index from 0 to 9. play and stop
 * only post messages, and a background HandlerThread runs them in order: handlePlay swaps in a
 * fresh MediaPlayer and handleStop releases it. The MediaPlayer listener callbacks move playState
 * through the STATE_ values, and the allow-lists decide when a player may be started or released.
 * The thread is static, so all instances share it and each new instance replaces it. When clip 9
 * finishes, the callback gets the code 6008.
 */
package com.dravelin.CTID.facelivedetection.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravelin.CTID.facelivedetection.utils.StringUtils;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音播放
 */
public class BaseSurfaceView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Used to look up raw resource ids in initRes and to create each MediaPlayer.
     */
    private Context mContext = null;

    private int mDuration = 0;
    private MediaPlayer mMediaPlayer = null;

    /**
     * Holds one of the STATE_ constants. handlePlay, the listener callbacks and releaseResource
     * write it, and getStatus and the allow-list checks read it.
     */
    private int playState;
    static final int ISERR = 100;
    static final int ISSTOP = 101;
    static final int ISCOMPLETE = 102;

    private int mVideoWidth;
    private int mVideoHeight;

    private int mSeekWhenPrepared;
    private boolean mStartWhenPrepared;

    private int mCurrentBufferPercentage;

    /**
     * Codes for mPlayerHandler messages. The handler's switch acts only on START and STOP, and any
     * other code falls through with no effect.
     */
    private static final int PLAYER_MSG_START = 100;  // 开始准备播放
    private static final int PLAYER_MSG_STOP = 101;   // 准备停止播放
    private static final int PLAYER_MSG_SEEKTO = 102; // 准备跳转播放,目前没用到
    private static final int PLAYER_MSG_PAUSE = 103;
    private static final int PLAYER_MSG_RESUME = 104;

    /**
     * Bound to mThread's looper, so queued play and stop requests run one after another in the
     * order they were posted.
     */
    private PlayerHandler mPlayerHandler;

    public static final int STATE_INIT = -1; // init
    public static final int STATE_PREPARED = 0; //已准备
    public static final int STATE_PLAY = 1;// 播放状态
    public static final int STATE_PAUSE = 2; // 暂停播放状态
    public static final int STATE_BUFFER = 3; // 缓冲
    public static final int STATE_ERROR = 4; // 播放出错
    public static final int STATE_STOP = 5; // 播放停止,释放了mediaplayer
    public static final int STATE_OVER = 6; // 播放结束

    private static HandlerThread mThread;

    private final String TAG = BaseSurfaceView.class.getSimpleName();

    boolean hasCompleted;

    private boolean isCallback; // 播放结束时是否回调

    private int curIndex; // 当前播放索引

    private BaseSurfaceViewCallback mBaseSurfaceViewCallback;

    // 下面的属性暂时没有使用
    private boolean isPause = false;
    private boolean isRunSeek;
    private boolean ifNeedResumePlay = false;

    private final int CURRENT_TIME = 14;
    // 定时器
    private Timer timer = null;
    private TimerTask task = null;
    int mSeekPlayPosition = 0;
    int currentPosition = 0;
    int mBufferCount = 0; // 缓冲次数
    boolean isCompleteding = true; // 是否已经播放结束

    private boolean mControlPanelShow = true;

    private boolean isOperateSeekBar; // 是否正在操作进度条

    /**
     * Each array lists the states in which an action is allowed. stopAbleArray leaves out only
     * STATE_STOP, so a player in STATE_ERROR is released too.
     */
    private Integer[] prepareAbleArray = new Integer[]{STATE_INIT};
    private Integer[] playAbleArray = new Integer[]{STATE_PREPARED, STATE_PAUSE, STATE_BUFFER, STATE_PLAY};
    private Integer[] pauseAbleArray = new Integer[]{STATE_PLAY, STATE_BUFFER};
    private Integer[] stopAbleArray = new Integer[]{STATE_INIT, STATE_PREPARED, STATE_PLAY, STATE_BUFFER,
            STATE_PAUSE, STATE_OVER, STATE_ERROR};

    /**
     * Maps a clip index (0 to 9) to a raw resource id. initRes fills it, and handlePlay reads it.
     */
    HashMap<Integer,Integer> map;

    public BaseSurfaceView(Context context, BaseSurfaceViewCallback surfaceViewCallback) {
        this.mContext = context;
        this.mBaseSurfaceViewCallback = surfaceViewCallback;

        map = new HashMap<Integer, Integer>();
        // The map must be created and mContext assigned before this call, because initRes uses
        // both.
        initRes();
        // 重置线程: the voice thread of an earlier player ends, so only one runs at a time.
        if (mThread != null && mThread.isAlive()) {
            try {
                mThread.quitSafely();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mThread = null;
        }
        mThread = new HandlerThread("dravelin-mediaplayer");
        // The thread must be started before getLooper is called, since an unstarted HandlerThread
        // has no looper to hand out.
        mThread.start();
        // 重置Handler 播放线程
        if (mPlayerHandler != null) {
            mPlayerHandler.removeCallbacksAndMessages(this);
            mPlayerHandler = null;
        }
        mPlayerHandler = new PlayerHandler(mThread.getLooper(), this);
    }

    private void initRes() {
        map.put(0, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidgaze"));
        map.put(1, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidshake"));
        map.put(2, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidnod"));
        map.put(3, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidpass"));
        map.put(4, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidfail"));
        map.put(5, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidtimeout"));
        map.put(6, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidleft"));
        map.put(7, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidright"));
        map.put(8, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidtakeoffwear"));
        map.put(9, ToolsUtilty.getResIdByTypeAndName(mContext, "raw", "ctidnextone"));
    }

    /**
     * 播放指定索引的语音
     *
     * @param index 语音索引
     */
    public synchronized void play(int index) {
        Log.i(TAG, "80 play() start index = " + index);
        // The index is boxed into msg.obj and cast back to Integer in PlayerHandler. The call
        // returns at once, and the clip is created later on the handler thread.
        mPlayerHandler.obtainMessage(PLAYER_MSG_START, index).sendToTarget();
    }

    private void handlePlay(int index) {
        // 存储当前播放的索引
        curIndex = index;
        // The previous player is reset and released first, so no more than one clip player is held
        // at a time.
        if (null != mMediaPlayer) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**创建MediaPlayer的对象**/
        try {
            try {
                // MediaPlayer.create returns null when it fails. The next line then throws, the
                // inner catch logs it, and playState keeps its old value.
                mMediaPlayer = MediaPlayer.create(mContext, map.get(index));
                // 设置准备监听
                mMediaPlayer.setOnPreparedListener(this);
                // 设置错误监听
                mMediaPlayer.setOnErrorListener(this);
                // 完成监听
                mMediaPlayer.setOnCompletionListener(this);
                // INIT is the only state in prepareAbleArray.
                playState = STATE_INIT;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "play()  end ");
    }

    /**
     * 停止播放
     */
    public synchronized void stop() {
        // Because this goes through the same queue, a stop posted after play(n) releases the
        // player that play(n) created.
        mPlayerHandler.obtainMessage(PLAYER_MSG_STOP).sendToTarget();
    }

    private void handleStop() {
        Log.d(TAG, "stop() start ");
        releaseResource();
        Log.d(TAG, "stop() end ");
    }

    /**
     * 获取播放状态
     */
    public int getStatus() {
        Log.d(TAG, "getStatus start ");
        int normal;
        // Returns the matching STATE_ constant, or 66 for an unknown state.
        if (playState == STATE_INIT) {
            normal = STATE_INIT;
        } else if (playState == STATE_STOP) {
            normal = STATE_STOP;
        } else if (playState == STATE_PREPARED) {
            normal = STATE_PREPARED;
        } else if (playState == STATE_PLAY) {
            normal = STATE_PLAY;
        } else if (playState == STATE_PAUSE) {
            normal = STATE_PAUSE;
        } else if (playState == STATE_BUFFER) {
            normal = STATE_BUFFER;
        } else if (playState == STATE_OVER) {
            normal = STATE_OVER;
        } else if (playState == STATE_ERROR) {
            normal = STATE_ERROR;
        } else {
            Log.d(TAG, "getStatus error ");
            normal = 66;
        }
        Log.d(TAG, "getStatus end   normal=" + normal);
        return normal;
    }

    /**
     * 释放资源
     */
    private void releaseResource() {
        Log.d(TAG, "releaseResource start ");
        // The player is released in any state except STOP. Each step has its own try, so if stop()
        // throws, reset and release still run.
        if (null != mMediaPlayer && StringUtils.isArrayContainInteger(stopAbleArray, playState)) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
        }
        // Set even when nothing was released, for example when the player is null.
        playState = STATE_STOP;
        Log.d(TAG, "releaseResource end ");
    }

    // 播放完毕
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "OnCompletionListener mp= " + mp);
        hasCompleted = true;
        isCompleteding = true;
        releaseResource();
        // Must come after releaseResource, which sets STATE_STOP. With the order reversed, the
        // state would end as STOP instead of OVER.
        playState = STATE_OVER;
        // Index 9 is the "ctidnextone" clip. Resetting curIndex to -1 makes the 6008 callback fire
        // once per play of that clip.
        if (9 == curIndex) {
            curIndex = -1;
            mBaseSurfaceViewCallback.onResult(6008);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion. The state stays ERROR until the next play or release.
     */
    public boolean onError(MediaPlayer mp, int what, int arg2) {
        playState = STATE_ERROR;
        return true;
    }

    /**
     * Starts playback only when playState is in playAbleArray. playState is set to PLAY even if
     * start() throws IllegalStateException.
     */
    private void handlePrepared() {
        if (StringUtils.isArrayContainInteger(playAbleArray, playState)) {
            try {
                mMediaPlayer.start();
                isCompleteding = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            playState = STATE_PLAY;
        }
    }

    /**
     * 准备完毕监听函数
     */
    public void onPrepared(MediaPlayer mp) {
        // Setting PREPARED just before handlePrepared lets that state pass the playAbleArray
        // check.
        Log.d(TAG, "OnPreparedListener  mp==" + mp);
        playState = STATE_PREPARED;
        handlePrepared();
    }

    /**
     * The base class passes the BaseSurfaceView to handleMessage, and the work is then handed to
     * that instance's private handle methods.
     */
    private class PlayerHandler extends WeakReferenceHandler<BaseSurfaceView> {

        public PlayerHandler(Looper looper, BaseSurfaceView surfaceView) {
            super(looper, surfaceView);
        }

        @Override
        protected void handleMessage(BaseSurfaceView surfaceView, Message msg) {
            // Locks on the handler itself, so one message's work finishes before the next begins.
            synchronized (this) {
                switch (msg.what) {
                    case PLAYER_MSG_START:
                        surfaceView.handlePlay((Integer) msg.obj);
                        break;
                    case PLAYER_MSG_STOP:
                        surfaceView.handleStop();
                        break;
                }
            }
        }

    }

    /**
     * Gets result codes from the player. The shown code sends only 6008, when clip 9 has finished.
     */
    public interface BaseSurfaceViewCallback {
        void onResult(int Index);
    }

}
