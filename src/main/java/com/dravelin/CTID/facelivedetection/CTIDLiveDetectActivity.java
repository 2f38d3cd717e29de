/*
 * Runs a camera liveness check and returns a cropped face picture to the caller. onPreviewFrame
 * first runs a guide stage that waits for one face inside a fixed box and keeps the three
 * best-scoring frames. A countdown in mHandlerGuide and a voice prompt, whose completion callback
 * sets isGuidePassed, then switch it to an action stage where the wrapper must report three
 * completed steps. Success crops the best frame and returns it from the pass-sound completion
 * listener. Failure paths through finishActivity end in FinshMySelfUnusua with a reason code, and
 * two 20-second timers bound the session and a slowdown pause.
 */
package com.dravelin.CTID.facelivedetection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.CTID.facedetectv1small.EyeLocate;
import com.dravelin.CTID.facedetectv1small.FaceDetect;
import com.dravelin.CTID.facedetectv1small.LiveDetect;
import com.dravelin.CTID.facelivedetection.utils.FaceLiveDetectWrapper;
import com.dravelin.CTID.facelivedetection.utils.FileUtils;
import com.dravelin.CTID.utilty.LogUtil;
import com.dravelin.CTID.facelivedetection.utils.LogcatFileManager;
import com.dravelin.CTID.facelivedetection.utils.StringUtils;
import com.dravelin.CTID.facelivedetection.utils.TimeUtils;
import com.dravelin.CTID.matching.UvcInputAPI;
import com.dravelin.CTID.utilty.SensorManagerHelper;
import com.dravelin.CTID.utilty.SurfaceDraw;
import com.dravelin.CTID.utilty.ToolsUtilty;
import com.smarttop.library.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该demo向使用者展示了，如何全程一人交互式的完成动作检测和最佳图片输出
 */
public class CTIDLiveDetectActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback, Handler.Callback {
    /**
     * Log tags; each of these constants is passed only to Log or LogUtil calls in this class.
     */
    private static final String TAG32 = "FaceLiveDetectSDK32";
    private static final String TAG33 = "FaceLiveDetectSDK33";
    private static final String TAG35 = "FaceLiveDetectSDK35";
    private static final String TAG34 = "FaceLiveDetectSDK34";
    private static final String TAG23 = "FaceLiveDetectSDK23";

    private final String TAG2 = "FaceLiveDetectSDK2";
    private final String TAG30 = "FaceLiveDetectSDK30";
    private final String TAG38 = "FaceLiveDetectSDK38";
    private final String TAG67 = "FaceLiveDetectSDK67";
    private final String TAG69 = "FaceLiveDetectSDK69";
    private final String TAG70 = "FaceLiveDetectSDK70";
    private final String TAG71 = "FaceLiveDetectSDK71";
    private final String TAG72 = "FaceLiveDetectSDK72";
    private final String TAG300 = "FaceLiveDetectSDK300";
    private final String TAG28 = "FaceLiveDetectSDK28";
    private final String TAG88 = "FaceLiveDetectSDK88";

    // 没找到人脸时的返回值
    private static final int FDERR_NOFACE = 2016001;

    /**
     * Chooses the branch in onPreviewFrame: false runs the guide-stage quality checks, true runs
     * action detection. It turns true only in the completion listeners of the three first-action
     * voice prompts in initSoundRes.
     */
    private boolean isGuidePassed;  //引导是否成功
    /**
     * Set when nSuccessCnt reaches 3 and cleared by FinshMySelf. setExtraForIntent reads it to
     * choose between the success and failure result. The picture callback stores bitmaps only
     * while it is true.
     */
    private boolean isLivePassed;  //活体检测是否成功
    /**
     * Set by onPause and by the back key; mHandlerGuide stops advancing the countdown once it is
     * true.
     */
    private boolean isPause;
    /**
     * Read by mirroAndFlip; setDefaultValue sets it true before every preview start.
     */
    private boolean isNeedMirror; // 是否需要镜像
    /**
     * Start of the 600 ms grace window in which a guide-stage continuity failure clears the stored
     * frames instead of ending the session.
     */
    private long lastUpdateTime; // 连续性检测开始计时的时间
    /**
     * Counts guide frames where a single face covers the fixed box. Reaching 5 starts the
     * countdown and the session timer, and a frame with several faces resets it to 0.
     */
    private int mtype; // 人脸在提示框内的连续帧数
    /**
     * Step of mHandlerGuide, 0 to 4: three countdown images, then the first-action prompt, then
     * the end of the guide checks.
     */
    private int mCountNumber; // 引导倒数的步骤
    /**
     * Dark guide frames counted while isLightPass is true; once it exceeds 3, the too-dark text
     * shows and the frame is dropped.
     */
    private int mLightDarkTime = 0; // 光照太暗的次数
    /**
     * 照相机相关
     */
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Overlay above the preview, used to draw markers around faces when more than one is found; a
     * single-face frame hides it again.
     */
    private SurfaceDraw mSurfaceRect = null;
    /**
     * Screen size in pixels, read in onCreate; the preview view width and the overlay drawing call
     * in qualityCheckForGuide use them.
     */
    private int widthPixels;
    private int heightPixels;

    // 动作列表中含有动作挑选出来的最好一个（因为还有个动静结合）
    private int mSavePicBestIndex = 0;
    /**
     * Index of the second-highest guide score; setExtraForIntent hands this frame to FileUtils as
     * a second candidate picture.
     */
    private int mSavePicBestIndexS = 0;
    /**
     * When true, getFaceCutImage also writes the thumbnail to external storage.
     */
    private boolean mIsNeedSaveSD = false; // 是否需要保存图片到SD卡，用于开发调试
    /**
     * Selects the watermarked thumbnail file as the source of mZoomBitmap in getFaceCutImage.
     */
    private boolean mIsNeedAddWarteLog = true;// 是否需要给缩略图打水印
    /**
     * When true, onPreviewFrame flips each frame after mirroring. It is set for the back camera
     * and when the display orientation works out to 270.
     */
    private boolean mIsNeedUpsideDown = false;// 是否需要上下翻转图像
    /**
     * Enables continuity checks in the guide stage. qualityCheckForGuide sets it when the
     * countdown starts, and the prompt listeners clear it.
     */
    private boolean mIsNeedContinuousCheck = false;// 是否需要连续性检测
    /**
     * 最佳图片相关
     */
    private Bitmap mTailorBitmap;// 裁剪人脸特征框后的图片
    /**
     * Thumbnail decoded from the cache JPEG after resizing; its bytes become the pic_thumbnail
     * result.
     */
    private Bitmap mZoomBitmap;   // 缩略图
    /**
     * Lets qualityCheckForGuide show the face-in-box text until the countdown starts.
     */
    private boolean mIsNeedShowText = true;// 是否显示引导提示文字
    /**
     * Decoded candidate pictures from the save callback, capped at five with the oldest dropped;
     * setExtraForIntent runs face detection on entries 0 and 1.
     */
    private ArrayList<Bitmap> mBitmapList = null;
    /**
     * Raw preview buffers kept in the guide stage, at most three, slot-aligned with mfloatScore,
     * so an index chosen from the scores picks the matching frame.
     */
    private ArrayList<byte[]> mByteLastPass = null;

    /**
     * Quality scores of the three stored frames, written by qualityCheckForGuide and ranked by the
     * prompt completion listeners.
     */
    private float[] mfloatScore = null;


    /**
     * UI相关
     */
    private ImageView imgShake;
    private ImageView imgNod;
    private ImageView imgNodjust;
    private LinearLayout mNodJustLinearLayout;
    private TextView mVerticalTv; // 水平检测
    private TextView mLightv; // 光照检测
    private LinearLayout mSuccessPicLinearLayout;
    private RelativeLayout mAnimHeadRelativeLayout;// 头像动画界面
    private LinearLayout mCountdownRelativeLayout;// 倒计时界面
    private RelativeLayout mRelativityCount;
    private ImageView mTenTv;// 倒计时十位
    private ImageView mBitsTv; // 倒计时个位
    private ImageView mFaceMakePartyIv;
    private ImageView mFaceMakeoutlineIv;
    private ImageView advertisement_iv;
    private TextView txtMessage;// 提示信息


    Animation mAlphaSuccessAnim;
    private Animation animation;
    private Animation animationScale;

    /**
     * 语音资源 start
     */
    private MediaPlayer mediaPlayernod;
    private MediaPlayer mediaPlayernodJust;
    private MediaPlayer mediaPlayershake;
    private MediaPlayer mediaPlayerpass;
    private MediaPlayer mediaPlayerFaceInSides;

    private MediaPlayer mediaPlayershakeFist;
    private MediaPlayer mediaPlayernodFist;
    /**
     * 语音资源 end
     */

    /**
     * 活体检测相关
     */
    private FaceDetect faceDetectSDK = null;
    private String cachePath;
    private int type;
    /**
     * True opens the front camera; the mSet extra can switch it to the back camera.
     */
    private boolean mIsFornt = true;  //前后摄像头确定
    /**
     * Chooses the action layout. True makes the first action a nod checked against phone motion.
     * False asks for a nod and a shake in random order.
     */
    private boolean mIsUpDown = true;  //点头摇头确定
    /**
     * Keeps qualityCheckForGuide running on guide frames; mHandlerGuide clears it at step 4.
     */
    private boolean mIsGuaderStart = true;// 是否在做引导
    /**
     * Ten preallocated outputs that the wrapper fills on each liveDetecting call; the same point
     * array is passed to the overlay drawing.
     */
    private PointF[] facePointDist;
    private FaceDetect.THIDFaceRect[] faceDetcRect;
    /**
     * Face rectangles from the latest qualityCheckForGuide call; the array is reallocated with 20
     * entries on each call, and only the first entry is tested.
     */
    private FaceDetect.THIDFaceRect[] rect = null; // 引导阶段检测到的人脸框
    /**
     * Static because the static initSdk uses it. onCreate creates it before initLiveSdk, so
     * initSdk must not run earlier.
     */
    private static FaceLiveDetectWrapper liveDetProc;
    /**
     * Latest value from onGraze. At or below 9, while isPhoneVerticalCheck is true, frames are
     * dropped and the hold-upright text is shown.
     */
    private float mSignAcceleration = 0f;// 加速度
    private int faceNum = 0;
    /**
     * 3D state from the wrapper, compared against LiveDetect state ordinals; Bad3DStructure on any
     * action frame ends the session.
     */
    private int nStatusSign3D = 7; // 3D角度检测
    /**
     * Consecutive action frames with no face; the ninth ends the session with 001. Only a
     * single-face frame resets it.
     */
    private int nofaceNum = 0;
    private boolean isStartCheckContinuous = true; // 是否开始计时，连续性检测
    /**
     * Consecutive action frames with several faces; the ninth ends the session with 002. Only a
     * single-face frame resets it.
     */
    private int mLotsFaceNum = 0;
    /**
     * Counts 3D-stage frames, capped at 5; the NoError failure test reads its value 4.
     */
    private int mStartCheck3D = 0;
    /**
     * Wrapper status of the current movement. 2 counts as a completed action, and the motion check
     * overwrites it with 7 on rejection.
     */
    private int nStatusSign = 0;
    private int nStatusSignlook = 0; // 第一个动作2(静) 通过
    private boolean nStatusSignlookN = true; // 第一个动作2(静) 通过 有错误
    /**
     * 变量
     */
    private int nSuccessCnt = 0;
    /**
     * Index into positionstwo of the movement to configure next; it rises after each of the first
     * two successes.
     */
    private int ntimes = 0;
    /**
     * Skin colour state; a BadColor value drops the frame without counting it.
     */
    private int mStatusSignT2; // 皮肤检测

    /**
     * 逻辑相关
     */
    private boolean delecteNext = true; // 可以检测下一个动作
    /**
     * While true, onPause aborts the session. Paths that already finish set it false, so the
     * activity is not finished twice.
     */
    private boolean mOnPause = true;  //结束时调用
    private LogcatFileManager log;
    /**
     * 传感器
     */
    private SensorManagerHelper sensorHelper;
    /**
     * True until the first action passes. It gates sensor sampling in onShake and the action-stage
     * continuity check.
     */
    private boolean mIsContinuityCheck = true;
    /**
     * Movement currently set on the wrapper, -100 before any is set. 2 enables sensor sampling and
     * the motion check, and 5 is treated as the 3D step.
     */
    private int mMovemen = -100;

    /**
     * False stops all frame processing. surfaceChanged and the prompt listeners set it true;
     * failure, success and timeout clear it.
     */
    private boolean isLiveDetectstart = true;// 活体检测是否开始

    /**
     * Keeps the hold-upright check active until the guide countdown starts.
     */
    private boolean isPhoneVerticalCheck = true; // 是否水平检测
    /**
     * 动画相关
     */
    Animation mShowAnim;
    Animation mNodOutAnim;
    Animation mNodJustOutAnim;
    Animation mShankJustOutAnim;
    /**
     * 动画图片
     */
    AnimationDrawable adShake;
    AnimationDrawable adNod;
    AnimationDrawable adNodjust;


    /**
     * 减速检测
     */
    private boolean isLiveDetectslown = true; // 减速检测 提示
    private Vibrator vibrator = null; // 震动


    private Random random = null;

    /**
     * Runs timer work on the main thread. Its callback is this activity, whose handleMessage
     * returns false; the timers use only post.
     */
    private Handler mHandler = null;
    private final String TAG = "FaceLiveDetectSDK";


    // 动作组合，第三个为3D检测
    private int[] positionstwo = new int[]{// 动作组合
            2, 1, LiveDetect.THIDMovementType.Movement3D.ordinal()};
    /**
     * Drawable id passed to the overlay as the face marker.
     */
    private int GREEN_COLOR = R.drawable.abc_btn_radio_to_on_mtrl_000;// 用来标记人脸的
    private LinearLayout mShakeLinearLayout;
    private LinearLayout llNod;
    private ImageView imgCount1;
    private ImageView imgCount2;
    private ImageView imgWait;
    private ImageView imgCount;

    /**
     * Number of frames stored in mByteLastPass during the guide, 0 to 3. Once it is 3, new frames
     * only replace the weakest slot.
     */
    private int mSaveBitmapIndex = 0;// 第一步保存最佳图片使用，记录图片下标

    /**
     * Cache file paths written by getFaceCutImage: the full crop, the thumbnail and the
     * watermarked thumbnail.
     */
    private String BESTPICFILEPATH = "";
    private String BESTPICFILEPATHSUO = "";
    private String BESTPICFILEPATHSUOTAMP = "";
    /**
     * Timestamp used to name the log folder in onCreate.
     */
    private String mTimeNow = "";// 用来保存时间标示

    /**
     * setExtraForIntent clears it on success, so finishActivity does not call finish; the
     * pass-sound listener finishes instead after returning the pictures.
     */
    private boolean mFinsh = true;//控制结束是不是按下现在这个
    private boolean mIsRSA = false;// 是否加密方式

    /**
     * Rolling window of the last 30 onShake values, read by getLiminalValue for the nod motion
     * check.
     */
    private ArrayList<Double> sensorValues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Resources are resolved by name through ToolsUtilty, so every layout, id, anim and raw
        // name used here must exist as a resource.
        setContentView(ToolsUtilty.getResIdByTypeAndName(this, "layout", "ctid_activity_livedetect"));
        // Loads the countdown views and countArray before the rest; mCountDownShow and
        // mHandlerGuide depend on them.
        initViewcountdown();
        // Must exist before either timer starts, since their ticks post to it.
        mHandler = new Handler(this);
        mBitmapList = new ArrayList<>();
        mByteLastPass = new ArrayList<>();
        // One score per stored guide frame, matching the three-frame cap.
        mfloatScore = new float[3];
        /**
         * 画图相关
         */
        mSurfaceRect = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "surfaceView01"));
        if (mSurfaceRect != null) {
            // Draws the overlay above the camera preview surface.
            mSurfaceRect.setZOrderOnTop(true);
        }
        // Created before initLiveSdk below, which reaches it through the static initSdk.
        liveDetProc = new FaceLiveDetectWrapper();
        cachePath = getCacheDir().getPath();
        BESTPICFILEPATH = cachePath + "/bestPic.jpg";
        BESTPICFILEPATHSUO = cachePath + "/bestPicsuo.jpg";
        BESTPICFILEPATHSUOTAMP = cachePath + "/bestPicsuowater.jpg";


        random = new Random();
        // Preallocated once and reused for every frame, so liveDetecting receives the same arrays
        // each time.
        facePointDist = new PointF[10];
        for (int i = 0; i < 10; ++i)
            facePointDist[i] = new PointF();
        faceDetcRect = new FaceDetect.THIDFaceRect[10];
        for (int i = 0; i < 10; ++i)
            faceDetcRect[i] = new FaceDetect.THIDFaceRect();

        sensorHelper = new SensorManagerHelper(this);
        // onShake feeds the rolling window only while a nod is the current movement and continuity
        // checking is on. onGraze records the tilt value and shows the upright prompt when it is
        // low.
        sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake(double values) {
                if (mMovemen == 2 && mIsContinuityCheck) {// 只能有一个动作 并且是 摇头或者点头时候
                    Log.d(TAG71, "mspee=" + values);//
                    // Keeps at most 30 samples: once 30 are stored, the oldest is removed before
                    // appending.
                    if (sensorValues.size() < 30) {
                        sensorValues.add(values);
                    } else {
                        sensorValues.remove(0);
                        sensorValues.add(values);
                    }
                }
            }

            @Override
            public void onGraze(float mspeed) {
                mSignAcceleration = mspeed;
                Log.d("TAG6", "mspee=" + mspeed);
                // onPreviewFrame checks the same threshold again and drops the frame.
                if (mSignAcceleration <= 9 && isPhoneVerticalCheck) {// 当前加速度小于10.0
                    // 竖直方向
                    if (!mVerticalTv.isShown()) {
                        mVerticalTv.setVisibility(View.VISIBLE);
                        mVerticalTv.setText("请保持您的手机竖直");
                    }

                }
            }

        });

        /**
         * 获取配置的参数
         */
        Bundle argm = this.getIntent().getBundleExtra("mSet");
        if (argm != null && argm.getString("mIsUpDown") != null && argm.getString("mIsUpDown").equalsIgnoreCase("0")) {// 相机位置
            mIsUpDown = true; // 上横版

        } else if (argm != null && argm.getString("mIsUpDown") != null
                && argm.getString("mIsUpDown").equalsIgnoreCase("1")) {
            mIsUpDown = false; // 下横版
        }
        if (argm != null && argm.getString("mIsFornt") != null && argm.getString("mIsFornt").equalsIgnoreCase("0")) {//前后摄像头
            mIsFornt = true; // 前置摄像头

        } else if (argm != null && argm.getString("mIsFornt") != null
                && argm.getString("mIsFornt").equalsIgnoreCase("1")) {
            mIsFornt = false; // 后置摄像头
            // Frames from the back camera are flipped as well as mirrored.
            mIsNeedUpsideDown = true;
        }
        // Runs only when log is set; it starts a log file in a timestamped folder on external
        // storage.
        if (log != null) {
            mTimeNow = TimeUtils.getDateFormat(3);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File logDir = new File(path + "/livedetect/log/" + mTimeNow + "/");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            log.start(logDir.getAbsolutePath() + "/" + "log.txt");
        }
        // 震动
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Clears leftover pictures from an earlier session before new ones are written.
        ToolsUtilty.deleteFilesByDirectory(this.getCacheDir());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        // Without a camera the activity goes through finishActivity before any SDK or view setup.
        if (!ToolsUtilty.checkCameraHardwarenew(this)) {// 检测照相机是否打开
            // 1.1 初始化失败
            Toast.makeText(this, "相机无法打开", Toast.LENGTH_SHORT).show();
            finishActivity();
            return;
        }
        // inite loads the sound players, so it must run before the guide can play prompts.
        inite();// 活体检测SDK
        FileUtils.init(CTIDLiveDetectActivity.this);
        initView();

        // With mIsUpDown true, entry 0 keeps its default 2 and entry 1 becomes 1 or 2 with equal
        // odds, giving {2, 1, 3D} or {2, 2, 3D}. With it false, Math.random() above 0.6 (about 40%
        // of runs) gives {1, 2, 3D}, otherwise {2, 1, 3D}, so in this mode the two actions differ.
        if (mIsUpDown) {
            if (Math.random() > 0.5) {
                positionstwo[1] = 1; // 摇头
            } else {
                positionstwo[1] = 2; // 点头
            }
        } else {

            if (Math.random() > 0.6) {
                positionstwo[0] = 1; // 摇头 上下
                positionstwo[1] = 2; // 点头
            } else {
                positionstwo[0] = 2; // 点头
                positionstwo[1] = 1; // 摇头 上下
            }
        }
        Log.i(TAG32, "设置动作" + positionstwo[0] + positionstwo[1] + positionstwo[2]);
        // The wrapper starts with the first action; later movements are set frame by frame through
        // liveDetectSetMethod.
        initLiveSdk(positionstwo[0]);
        // Wrapper sensor input stays off until the first action passes.
        FaceLiveDetectWrapper.setStartSensor(false);
    }

    @Override
    protected void onPause() {
        // While mOnPause is still true, leaving the screen stops both timers and finishes with the
        // current mBadReason, which is 003 unless set otherwise. isPause also freezes the guide
        // countdown.
        super.onPause();
        if (mOnPause) {
            if (mMyTimeCounttm != null) { // 取消慢动作检测
                mMyTimeCounttm.cancel();
            }
            if (mMyTimeCount != null) { //超时定时器
                mMyTimeCount.cancel();
            }
            isPause = true;
            finishActivity();
        }
    }

    /**
     * Called for each preview frame and drives both stages. The frame is mirrored, and possibly
     * flipped, in place before detection, so stored guide frames keep that orientation.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Tilt gate: the whole frame is dropped while the phone is not upright.
        if (mSignAcceleration <= 9 && isPhoneVerticalCheck) {// 当前加速度
            if (!mVerticalTv.isShown()) {
                mVerticalTv.setVisibility(View.VISIBLE);
                mVerticalTv.setText("请保持您的手机竖直");
            }
            return;
        }
        // Stopped after success, failure or timeout; frames arriving later are ignored.
        if (!isLiveDetectstart) {
            return;
        }
        mirroAndFlip(data, 640, 480);// 进行镜像操作
        // Applied after mirroring, so stored frames are both mirrored and flipped.
        if (mIsNeedUpsideDown) {
            UvcInputAPI.UVCYuvFlip(480, 640, data);
        }
        if (isGuidePassed) {
            // Until liveness passes, each frame goes through the wrapper. The checks run in a
            // fixed order, and any early return skips the rest of the frame.
            if (!isLivePassed) {// 活体检测未完成
                mLightv.setText("");

                FaceLiveDetectWrapper.RetValueFromAlgo status = new FaceLiveDetectWrapper.RetValueFromAlgo();
                liveDetProc.liveDetecting(data, status, faceDetcRect, facePointDist);

                nStatusSign = status.statusSign;
                faceNum = status.faceNum;
                nStatusSign3D = status.statusSign3D;
                mStatusSignT2 = status.statusSkinColor; // 皮肤检测
                // A bad 3D result ends the session with 003 at any point in the action stage.
                if (LiveDetect.THIDMovementLiveState.Bad3DStructure.ordinal() == nStatusSign3D) {// 3D失败
                    Log.d(TAG32, "3D攻击失败");
                    FinshMySelf("003");
                    return;
                }
                // 连续性
                if (LiveDetect.THIDMovementLiveState.BadContinuity == status.movementLiveState && mIsContinuityCheck) {
                    Log.d(TAG72, "连续性检测222失败");
                    FinshMySelf("003");
                    return;
                }
                // Skin colour failures skip the frame without touching the face counters.
                if (LiveDetect.THIDMovementLiveState.BadColor.ordinal() == mStatusSignT2) {// 皮肤检测失败

                    Log.d(TAG32, "肤色判断异常");
                    return;
                }
                // Worked example: nine no-face frames in a row take nofaceNum to 9 and end the
                // session with 001. A single-face frame in between resets both counters, but a
                // multi-face frame resets neither.
                if (faceNum == 0) { // 没有人脸 没有运动信息
                    nofaceNum++;
                    if (nofaceNum > 8) {//连续8帧
                        FinshMySelf("001");
                        return;
                    }
                } else if (faceNum > 1) {
                    mLotsFaceNum++;
                    if (mLotsFaceNum > 8) {//连续8帧
                        FinshMySelf("002");
                        return;
                    }
                } else {
                    mLotsFaceNum = 0;
                    nofaceNum = 0;
                    //找到人脸了，减速检测未结束时等待
                    if (!isLiveDetectslown) {
                        if (mMyTimeCounttm.unFinished > 19) {
                            Log.d(TAG300, "11111");
                            return;
                        }
                    }

                    // Runs on every single-face frame, so the slowdown timer stops as soon as
                    // detection resumes.
                    if (mMyTimeCounttm != null) { // 取消慢动作检测
                        mMyTimeCounttm.cancel();
                        Log.d(TAG300, "11111");
                    }

                    // Configures the next movement once per step: delecteNext is cleared here and
                    // set again only after a success. The array has the same layout as in initSdk:
                    // movement, eye distances 60 and 80, then 100, 120, 3 and 1 as given there.
                    if (ntimes >= 1 && delecteNext) {//检测当前动作
                        delecteNext = false;
                        int[] methods = new int[]{positionstwo[ntimes], 60, 80, 100, 120, 3, 1};
                        mMovemen = positionstwo[ntimes];
                        liveDetProc.liveDetectSetMethod(methods);
                        Log.d(TAG32, "设置动作" + positionstwo[ntimes]);
                    }


                    // 3D step: only the first five frames are judged. IsLive marks completion
                    // through nStatusSignlook, and NoError on the fourth judged frame ends the
                    // session with 003. Any other state returns to wait for the next frame. After
                    // five frames this block is skipped, and only nStatusSign can complete the
                    // step.
                    if (mMovemen == 5) {// 此时在检测3D
                        if (mStartCheck3D < 5) {
                            mStartCheck3D++;
                            Log.d(TAG88, "liveDetectSetMethod2");
                            if (nStatusSign3D == LiveDetect.THIDMovementLiveState.IsLive.ordinal()) {// 必须是动作完成
                                Log.d(TAG88, "通过");// 3D攻击检测通过
                                nStatusSignlook = 2;
                            } else if (nStatusSign3D == LiveDetect.THIDMovementLiveState.NoError.ordinal() && mStartCheck3D == 4) {
                                FinshMySelf("003");
                                return;
                            } else if (nStatusSign3D != LiveDetect.THIDMovementLiveState.Bad3DStructure.ordinal()) {
                                Log.d(TAG88, "再来一次" + mStartCheck3D);
                                return;
                            }
                        }
                    }
                    // A completion comes either from the wrapper (status 2) or from the 3D block
                    // above.
                    if (2 == nStatusSign || nStatusSignlook == 2) {// 动作完成
                        if (mMovemen != 0) {
                            nStatusSignlook = 0;
                            // Motion check for the first nod in up-down mode: the phone swing from
                            // getLiminalValue must reach 2, or the completion on this frame is
                            // discarded. For example, an amplitude of 1.5 returns here, and 3
                            // passes.
                            if (mMovemen == 2 && nStatusSignlookN && mIsUpDown) {
                                Double b = Math.abs(getLiminalValue());
                                Log.i(TAG2, "b=" + b);
                                Log.i("info1", b + "---------------------------" + sensorValues.size());
                                if (b < 2) {
                                    nStatusSign = 7;
                                    Log.i(TAG67, "=20");
                                    Log.i("info1", "活检不通过");
                                    mMovemen = 2; // 标识不通过
                                    Log.d(TAG71, "=20");
                                    return;
                                } else {
                                    Log.d(TAG71, "=2");
                                    Log.i("info1", "通过");
                                    Log.i(TAG67, "活检通过");
                                }
                            }
                            // 到此处是动静结合
                            nSuccessCnt++;// 成功个数+1
                            // The third success ends liveness on this same frame: the session
                            // timer stops, frame processing halts, and the block below saves the
                            // picture.
                            if (nSuccessCnt >= 3) {// 动作完成
                                mMyTimeCount.stopTimer(); // 清除超时定时器
                                isLiveDetectstart = false;// 活体检测是否开始暂停
                                isLivePassed = true;// 成功
                            } else {
                                ntimes++;
                                delecteNext = true;
                                // After the first success the sensor turns on, continuity checking
                                // turns off, the phone vibrates twice, a 20-second slowdown timer
                                // starts, and the UI swaps to the second action. The wrapper is
                                // set to Idle for now; the next frame sets positionstwo[1],
                                // because delecteNext is true and ntimes is 1.
                                if (nSuccessCnt == 1) {// 动静结合 动作震动
                                    FaceLiveDetectWrapper.setStartSensor(true);// 启动重力感应器
                                    mIsContinuityCheck = false;
                                    long[] pattern = {100, // 延时100毫秒
                                            400, // 运行400毫秒
                                            100, // 延时100毫秒
                                            400 // 运行400毫秒
                                    };
                                    // The pattern alternates 100 ms off and 400 ms on, twice; -1
                                    // means it is not repeated.
                                    vibrator.vibrate(pattern, -1);
                                    isLiveDetectslown = false;// 开始减速检测
                                    // A new counter is created so that unFinished starts again at
                                    // 20.
                                    if (mMyTimeCounttm != null) { // 取消慢动作检测
                                        mMyTimeCounttm.cancel();
                                        mMyTimeCounttm = new MyTimeCounttm(20000, 1000);
                                        mMyTimeCounttm.start();
                                    }


                                    isLivePassed = false;
                                    // Slides out the layout that showed the first action: the
                                    // shake or nod panel in side mode, otherwise the up-down nod
                                    // panel.
                                    if (positionstwo[0] == 1 && !mIsUpDown) { // 摇头 上下
                                        mShakeLinearLayout.startAnimation(mShankJustOutAnim);
                                    } else if (positionstwo[0] == 2 && !mIsUpDown) {
                                        mNodJustLinearLayout.startAnimation(mNodJustOutAnim);
                                    } else {
                                        llNod.startAnimation(mNodOutAnim);
                                    }

                                    if (positionstwo[1] == 1) {// 摇头
                                        mShakeLinearLayout.setVisibility(View.VISIBLE);
                                        mShakeLinearLayout.startAnimation(mShowAnim);
                                        adShake.start();
                                        mediaPlayershake.start();
                                        txtMessage.setText("请缓慢摇头");
                                    } else if (positionstwo[1] == 2) {
                                        mNodJustLinearLayout.setVisibility(View.VISIBLE);
                                        mNodJustLinearLayout.startAnimation(mShowAnim);
                                        adNodjust.start();
                                        txtMessage.setText("请缓慢点头");
                                        mediaPlayernodJust.start();
                                    }
                                    // Later nods skip the motion check.
                                    nStatusSignlookN = false;
                                    int[] methods = new int[]{LiveDetect.THIDMovementType.Idle.ordinal()};
                                    mMovemen = LiveDetect.THIDMovementType.Idle.ordinal();
                                    Log.i("methodIdx=", LiveDetect.THIDMovementType.Idle.ordinal() + "");
                                    liveDetProc.liveDetectSetMethod(methods);
                                }
                            }
                        }
                    }
                }
            }

            // Success path: the best stored frame goes to FileUtils, whose callback fills
            // mBitmapList because isLivePassed is now true; finishActivity then builds the result.
            if (isLivePassed) {// 活体检测完成
                // Ends with 004 when the best index is beyond the stored frames or its slot is
                // empty.
                if (mByteLastPass.size() < mSavePicBestIndex + 1 || mByteLastPass.get(mSavePicBestIndex) == null) {//如果最佳图片没取到，直接退出
                    Log.d(TAG28, "图片获取失败");
                    FinshMySelf("004");
                    return;
                }

                FileUtils.savePicByBlur(mByteLastPass.get(mSavePicBestIndex), mFileCallback); // 保存最佳图片

                mShakeLinearLayout.setVisibility(View.GONE);
                mNodJustLinearLayout.setVisibility(View.GONE);
                txtMessage.setText("照片采集成功");
                mSuccessPicLinearLayout.setVisibility(View.VISIBLE);
                mSuccessPicLinearLayout.startAnimation(mAlphaSuccessAnim);
                isLivePassed = true;//真人检测通过
                mMyTimeCounttm.cancel();
                mMyTimeCount.stopTimer();// 清除定时器
                // Set false so that the onPause following finish does not run the abort path.
                mOnPause = false;
                finishActivity();
            }
        } else {
            // Guide stage: the same wrapper call runs, but only its continuity state is acted on
            // before the quality check.
            Log.d(TAG35, "else");
            if (mVerticalTv.isShown()) {
                mVerticalTv.setVisibility(View.GONE);
                Log.d(TAG38, "开始引导6666");
            }
            FaceLiveDetectWrapper.RetValueFromAlgo status = new FaceLiveDetectWrapper.RetValueFromAlgo();
            liveDetProc.liveDetecting(data, status, faceDetcRect, facePointDist);
            nStatusSign = status.statusSign;
            faceNum = status.faceNum;
            nStatusSign3D = status.statusSign3D;
            mStatusSignT2 = status.statusSkinColor; // 皮肤检测
            // Worked example: the first frame starts the 600 ms window at time T. A continuity
            // failure at T+300 clears the stored frames and their count, so collection restarts; a
            // failure at T+900 ends the session with 003.
            if (mIsNeedContinuousCheck) {
                long currentTime = System.currentTimeMillis();//
                // isStartCheckContinuous also covers the very first frame, before the window has a
                // start time.
                if (((currentTime - lastUpdateTime) < 600 || isStartCheckContinuous)
                        && LiveDetect.THIDMovementLiveState.BadContinuity == status.movementLiveState) {// 刚开始600毫秒内连续性失败，清空数据重新采集
                    Log.d(TAG35, "连续性失败0");
                    if (mByteLastPass != null) {//直接清空数据
                        mByteLastPass.clear();
                    }
                    mSaveBitmapIndex = 0;
                    return;
                }

                if (isStartCheckContinuous) {//刚刚开始 引导阶段计时呀
                    isStartCheckContinuous = false;
                    Log.d(TAG35, "连续性失败0开始计时");
                    lastUpdateTime = currentTime;
                }
                Log.d(TAG72, "连续性检测" + faceNum);
                // 连续性
                if (LiveDetect.THIDMovementLiveState.BadContinuity == status.movementLiveState) {
                    Log.d(TAG72, "连续性失败1");
                    FinshMySelf("003");
                    return;
                }
            }

            // Quality checks stop at countdown step 4, while the prompt plays and before
            // isGuidePassed turns true.
            if (mIsGuaderStart) {
                if (mVerticalTv.isShown()) {
                    mVerticalTv.setVisibility(View.GONE);
                }
                // Fixed prompt box in 480-by-640 frame coordinates; qualityCheckForGuide accepts a
                // face only when its detected rectangle contains this box.
                FaceDetect.THIDFaceRect facerect = new FaceDetect.THIDFaceRect();

                facerect.left = 210;
                facerect.top = 150;
                facerect.right = 300;
                facerect.bottom = 500;
                qualityCheckForGuide(facerect, data);
            }
        }
    }

    /**
     * Collects decoded candidate pictures only after liveness passes, keeping the latest five.
     */
    FileUtils.FileCallback mFileCallback = new FileUtils.FileCallback() {
        @Override
        public void onResult(Bitmap b) {// 最佳图片回调
            if (isLivePassed) {// 活体检测完成之后再去判读是否为最佳图片
                if (mBitmapList.size() < 5) {
                    mBitmapList.add(b);

                } else {// 移除，然后加入
                    mBitmapList.remove(0);
                    mBitmapList.add(b);
                }

            }
        }
    };
    /**
     * Dark frames are counted only until the first frame is stored; after that the dark branch is
     * skipped.
     */
    private boolean isLightPass = true; // 第二步做光照判断
    /**
     * True while the session runs. finishActivity and onDestroy set it false, so pending countdown
     * messages do nothing.
     */
    private boolean isStop = true; // 回收时使用
    /**
     * Reason code reported on failure; it stays 003 unless FinshMySelf or the timeout sets
     * another.
     */
    private String mBadReason = "003";

    /**
     * Session timer: 20 ticks of one second, started when the guide countdown begins; reaching 0
     * ends the session with 008. mCountDownShow draws its digits.
     */
    private MyTimeCount mMyTimeCount = new MyTimeCount(20000, 1000);// 活体检测定时器

    /**
     * Slowdown timer, also 20 ticks of one second; after the first action passes, onPreviewFrame
     * replaces this instance with a new one and starts it.
     */
    MyTimeCounttm mMyTimeCounttm = new MyTimeCounttm(20000, 1000);// 慢动作检测定时器

    /**
     * 引导倒数及动作提示切换
     */
    private Handler mHandlerGuide = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores messages once the session has ended.
            if (!isStop) {
                return;
            }
            if (msg.what == 1) {
                if (mCountNumber == 0) {
                    if (isPause) {
                        return;
                    }
                    Log.d(TAG70, "通过1");
                    mCountdownRelativeLayout.setVisibility(View.VISIBLE);
                    mRelativityCount.setVisibility(View.VISIBLE);
                    mHandlerGuide.sendEmptyMessageDelayed(1, 420);
                    imgCount.setVisibility(View.VISIBLE);
                    imgCount1.setVisibility(View.GONE);
                    imgCount2.setVisibility(View.GONE);
                    Log.d(TAG23, "mCount2 ==0");
                    mCountNumber++;
                } else if (mCountNumber == 1) {
                    if (isPause) {
                        return;
                    }
                    Log.d(TAG70, "通过2");
                    mHandlerGuide.sendEmptyMessageDelayed(1, 420);
                    imgCount.setVisibility(View.GONE);
                    imgCount2.setVisibility(View.VISIBLE);
                    imgCount1.setVisibility(View.GONE);
                    Log.d(TAG23, "mCount2 ==1");
                    mCountNumber++;
                } else if (mCountNumber == 2) {
                    if (isPause) {
                        return;
                    }
                    Log.d(TAG70, "通过3");
                    mHandlerGuide.sendEmptyMessageDelayed(1, 420);
                    imgCount.setVisibility(View.GONE);
                    imgCount2.setVisibility(View.GONE);
                    imgCount1.setVisibility(View.VISIBLE);
                    mCountNumber++;
                } else if (mCountNumber == 3) {
                    if (isPause) {
                        return;
                    }
                    // The first-action prompt depends on the mode. Up-down mode shows the nod
                    // panel and asks the user to move the phone; side mode shows the nod or shake
                    // panel from positionstwo[0]. Each plays the matching voice, whose completion
                    // listener switches to the action stage.
                    if (mIsUpDown) {
                        mAnimHeadRelativeLayout.setVisibility(View.VISIBLE);
                        mCountdownRelativeLayout.setVisibility(View.GONE);
                        mRelativityCount.setVisibility(View.GONE);
                        llNod.setVisibility(View.VISIBLE);
                        mFaceMakeoutlineIv.setVisibility(View.INVISIBLE);
                        mFaceMakePartyIv.setVisibility(View.VISIBLE);
                        mFaceMakePartyIv.startAnimation(animationScale);
                        txtMessage.setText("请上下小幅晃动手机");
                        // Releasing and nulling the face-in player here lets setDefaultValue skip
                        // a second release.
                        if (mediaPlayerFaceInSides != null) {
                            mediaPlayerFaceInSides.release();
                            mediaPlayerFaceInSides = null;
                        }
                        mediaPlayernod.start();
                        Log.d(TAG33, "33");
                        Log.d(TAG23, "mCount2 == 3");
                    } else if (!mIsUpDown && positionstwo[0] == 2) {
                        mAnimHeadRelativeLayout.setVisibility(View.VISIBLE);
                        mCountdownRelativeLayout.setVisibility(View.GONE);
                        mRelativityCount.setVisibility(View.GONE);
                        mNodJustLinearLayout.setVisibility(View.VISIBLE);
                        mFaceMakeoutlineIv.setVisibility(View.INVISIBLE);
                        mFaceMakePartyIv.setVisibility(View.VISIBLE);
                        mFaceMakePartyIv.startAnimation(animationScale);
                        txtMessage.setText("请缓慢点头");
                        if (mediaPlayerFaceInSides != null) {
                            mediaPlayerFaceInSides.release();
                            mediaPlayerFaceInSides = null;
                        }
                        mediaPlayernodFist.start();
                        Log.d(TAG33, "33");
                        Log.d(TAG23, "mCount2 == 3");
                    } else if (!mIsUpDown && positionstwo[0] == 1) {
                        mAnimHeadRelativeLayout.setVisibility(View.VISIBLE);
                        mCountdownRelativeLayout.setVisibility(View.GONE);
                        mRelativityCount.setVisibility(View.GONE);
                        mShakeLinearLayout.setVisibility(View.VISIBLE);
                        mFaceMakeoutlineIv.setVisibility(View.INVISIBLE);
                        mFaceMakePartyIv.setVisibility(View.VISIBLE);
                        mFaceMakePartyIv.startAnimation(animationScale);
                        txtMessage.setText("请缓慢摇头");
                        if (mediaPlayerFaceInSides != null) {
                            mediaPlayerFaceInSides.release();
                            mediaPlayerFaceInSides = null;
                        }
                        mediaPlayershakeFist.start();
                        Log.d(TAG33, "摇头 ===================");
                        Log.d(TAG23, "mCount2 == 3");
                    }
                    mHandlerGuide.sendEmptyMessageDelayed(1, 1000);
                    mCountNumber++;
                } else if (mCountNumber == 4) {
                    if (isPause) {
                        return;
                    }
                    // Only stops the guide checks; the action stage begins when the voice prompt
                    // completes.
                    mIsGuaderStart = false;
                }
            }
        }
    };

    /**
     * Runs on each surface change after surfaceCreated: resets defaults, plays the face-in prompt
     * again and starts preview on the open camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setDefaultValue();
        isLiveDetectstart = true;
        try {
            startPreViewnew(this, this);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "相机无法打开", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Sets the wrapper to Idle before any frame arrives and keeps mMovemen in step, then opens the
     * camera; a null camera or an exception shows a toast and finishes.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder.setKeepScreenOn(true);
        int[] methods = new int[]{LiveDetect.THIDMovementType.Idle.ordinal()};
        mMovemen = LiveDetect.THIDMovementType.Idle.ordinal();
        liveDetProc.liveDetectSetMethod(methods);
        try {
            if (!openCameranew(this, mSurfaceHolder)) {
                Toast.makeText(getApplicationContext(), "相机无法打开", Toast.LENGTH_SHORT).show();
                finishActivity();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "相机无法打开", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Releases the camera whenever the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder.setKeepScreenOn(false);
        try {
            stopCameranew();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "相机无法打开", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Callback of mHandler. Returning false lets messages fall through to the Handler's own
     * handling; timer ticks arrive as posted runnables, which do not pass through here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 载入页面试图
     */
    private void initView() {

        // Keeps a 3:4 preview on the full screen width: for example, 1080 px wide gives 1080 × 640
        // / 480 = 1440 px high.
        mSurfaceView = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "sfv_preview"));
        ViewGroup.LayoutParams viewLayoutParams = mSurfaceView.getLayoutParams();
        viewLayoutParams.width = widthPixels;

        viewLayoutParams.height = viewLayoutParams.width * 640 / 480;

        if (viewLayoutParams.width > widthPixels) {
            viewLayoutParams.width = widthPixels;
        }
        mSurfaceView.setLayoutParams(viewLayoutParams);

        txtMessage = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "txt_message"));
        mVerticalTv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "iiiumine_tv_s"));
        mLightv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "iiiumine_tv"));
        mTenTv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "dravelin_tv_fist"));
        mBitsTv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "dravelin_tv_second"));
        imgShake = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_shake"));
        imgNod = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_nod"));
        imgNodjust = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_right"));
        advertisement_iv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "advertisement_iv")); // 广告
        mFaceMakePartyIv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "facemake_fist"));// 中间头像的底部阴影图片
        mFaceMakeoutlineIv = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "facemake_second"));// 中间头像的轮廓阴影图片
        mShakeLinearLayout = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "ll_shake"));// 相对布局
        llNod = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "ll_nod"));// 点头相对布局
        mSuccessPicLinearLayout = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "ll_left"));
        mNodJustLinearLayout = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "ll_right"));
        mShowAnim = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_in"));
        mNodOutAnim = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_out"));
        mNodJustOutAnim = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_out"));
        mShankJustOutAnim = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_right_to_left_out"));


        mAlphaSuccessAnim = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_alpha"));

        // These casts require the views' backgrounds to be frame animations; any other drawable
        // type throws ClassCastException here.
        adShake = (AnimationDrawable) imgShake.getBackground();
        adNod = (AnimationDrawable) imgNod.getBackground();
        adNodjust = (AnimationDrawable) imgNodjust.getBackground();

        // Each slide-out animation hides its panel and stops its frame animation when it ends.
        mNodOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llNod.setVisibility(View.GONE);
                adNod.stop();
            }
        });
        mNodJustOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNodJustLinearLayout.setVisibility(View.GONE);
                adNodjust.stop();
            }
        });
        mShankJustOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShakeLinearLayout.setVisibility(View.GONE);
                adShake.stop();
            }
        });
        // Registering the holder callback last means camera opening waits until views and
        // animations are ready.
        if (mSurfaceView != null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(CTIDLiveDetectActivity.this);
        }
    }

    /**
     * 关闭
     */
    private void finishActivity() {


        // Common exit: stops the sensor and the guide countdown, then builds the result in
        // setExtraForIntent. It finishes unless setExtraForIntent cleared mFinsh on success, in
        // which case the pass-sound listener finishes later. Any exception reports 004.
        try {
            // Must come before setExtraForIntent, so queued countdown messages stop.
            isStop = false;//是否需要停止定时器
            sensorHelper.stop();
            setExtraForIntent();
            if (log != null) {
                log.stop();
            }
            if (mFinsh) {//如果没有点击成功保存的话，需要进行下面的操作
                if (mMyTimeCount != null) {
                    mMyTimeCount.stopTimer();// 清除定时器
                }
                if (mMyTimeCounttm != null) {
                    mMyTimeCounttm.stopTimer();// 清除定时器
                }
                finish();
            }
        } catch (Exception is) {
            FinshMySelfUnusua("004");
        }
    }

    /**
     * 设置返回参数
     *
     * @throws IOException
     */
    @SuppressLint("NewApi")
    private void setExtraForIntent() throws IOException {
        // On passed liveness this saves the second-best frame, crops a face from the candidate
        // bitmaps and plays the pass sound; otherwise it reports mBadReason through
        // FinshMySelfUnusua.
        if (isLivePassed) {// 活体检测完成
            // A null first bitmap turns the run into a failure with the current mBadReason.
            if (mBitmapList.size() > 0 && mBitmapList.get(0) == null) { // 第一张图片为空直接退
                isLivePassed = false;
            } else {
                try {
                    // Saving the second-best frame adds another candidate through the same
                    // callback.
                    if (mByteLastPass.size() >= mSavePicBestIndexS + 1
                            && mByteLastPass.get(mSavePicBestIndexS) != null) {
                        FileUtils.savePicByBlur(mByteLastPass.get(mSavePicBestIndexS), mFileCallback);
                    }


                    // If bitmap 0 has a face, it is cropped and bitmap 1 is never examined,
                    // because && short-circuits. If bitmap 0 has none, bitmap 1 is tried and
                    // cropped when it has a face; 004 results only when both lack one. An empty
                    // list, or a single faceless bitmap, throws on get and is caught as 004.
                    if (detectAndDisplayResult(mBitmapList.get(0)) == FDERR_NOFACE && detectAndDisplayResult(mBitmapList.get(1)) == FDERR_NOFACE) {
                        FinshMySelfUnusua("004");
                        return;
                    }
                } catch (Exception is) {
                    FinshMySelfUnusua("004");
                    return;
                }
            }


        }
        if (isLivePassed) {
            // Both encoded pictures must exist; the pass-sound listener encodes the same bitmaps
            // again for the result.
            byte[] ctidbyte = ToolsUtilty.Bitmap2Bytes(mTailorBitmap);
            byte[] ctidbytetm = ToolsUtilty.Bitmap3Bytes(mZoomBitmap);
            if (ctidbytetm != null && ctidbyte != null) {
                if (mMyTimeCount != null) {
                    mMyTimeCount.stopTimer();// 清除定时器
                }
                if (mMyTimeCounttm != null) {
                    mMyTimeCounttm.stopTimer();// 清除定时器
                }
                // The result is set only when this sound completes; clearing mFinsh keeps
                // finishActivity from finishing first.
                mediaPlayerpass.start();
                mFinsh = false;
            } else {// 没有图片直接结束
                FinshMySelfUnusua("004");
            }
        } else {// 失败原因
            // Failure path for every non-passed run, using the stored reason code.
            FinshMySelfUnusua(mBadReason);
        }
    }

    /**
     * 加载语音资源
     */
    private void initSoundRes() {
        // Creates six prompt players. Shake and slow-nod audio are each loaded twice, so
        // first-action and second-action prompts have separate players, and only the first-action
        // ones get completion listeners.
        mediaPlayernodJust = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidslownod")
        );
        mediaPlayershake = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidshake")
        );
        mediaPlayernod = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidnod")
        );
        mediaPlayerpass = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidgetpicsuccess")
        );
        mediaPlayershakeFist = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidshake")
        );
        mediaPlayernodFist = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidslownod")
        );
        // Success result: encryption holds the crop bytes from Bitmap2Bytes, pic_thumbnail the
        // thumbnail bytes from Bitmap3Bytes, with check_pass true and reason 000.
        mediaPlayerpass.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent();
                Bundle data = new Bundle();
                byte[] ctidbyte = ToolsUtilty.Bitmap2Bytes(mTailorBitmap);
                byte[] ctidbytetm = ToolsUtilty.Bitmap3Bytes(mZoomBitmap);
                data.putByteArray("encryption", ctidbyte);
                data.putByteArray("pic_thumbnail", ctidbytetm);
                data.putBoolean("check_pass", true);
                data.putString("mBadReason", "000");
                intent.putExtra("result", data);
                setResult(Activity.RESULT_OK, intent);
                relseMediaPlayer();
                // 结束此Activity并设置结果给上一级
                finish();

            }
        });
        // First-action prompt done in up-down mode: ranks the guide scores, then starts the action
        // stage with a nod.
        mediaPlayernod.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mLightv.setVisibility(View.GONE);
                // Worked example: scores {0.7, 0.9, 0.8} give best index 1. Zeroing it leaves
                // {0.7, 0, 0.8}, so the runner-up is index 2. Ties keep the lower index, because
                // the comparison is strict.
                float num = mfloatScore[0];
                int mT = 0;
                for (int i = 1; i < 3; i++) {
                    if (num < mfloatScore[i]) {
                        num = mfloatScore[i];
                        mT = i;
                    }
                }
                mSavePicBestIndex = mT;
                Log.d(TAG34, "综合分数最高=" + mfloatScore[mSavePicBestIndex] + "mByteLastPass.size()="
                        + mByteLastPass.size());
                // Zeroing the best slot makes the second pass find the runner-up.
                mfloatScore[mSavePicBestIndex] = 0;

                num = mfloatScore[0];
                mT = 0;
                for (int i = 1; i < 3; i++) {
                    if (num < mfloatScore[i]) {
                        num = mfloatScore[i];
                        mT = i;
                    }
                }
                mSavePicBestIndexS = mT;

                // 开始动作检测
                int[] methods = new int[]{2};
                mMovemen = 2;// 点头
                liveDetProc.liveDetectSetMethod(methods);
                // Resetting the counters here makes the action stage count its three successes
                // from zero.
                isLiveDetectstart = true; // 活体检测再次开始
                nSuccessCnt = 0;
                ntimes = 0;// 最后动静结合
                mIsNeedContinuousCheck = false;// 关闭连续性检测
                // Countdown views are cleared and nulled; mHandlerGuide touches them only in steps
                // 0 to 3, which run before this prompt starts.
                advertisement_iv.setBackgroundDrawable(null);
                advertisement_iv = null;
                imgCount.setImageDrawable(null);
                imgCount = null;

                imgCount2.setImageDrawable(null);
                imgCount2 = null;
                imgCount1.setImageDrawable(null);
                imgCount1 = null;
                mAnimHeadRelativeLayout = null;
                mCountdownRelativeLayout.setBackgroundDrawable(null);
                mCountdownRelativeLayout.setVisibility(View.GONE);
                mCountdownRelativeLayout = null;
                mRelativityCount = null;
                // From the next frame on, onPreviewFrame takes the action branch.
                isGuidePassed = true;
                adNod.start();

            }
        });
        // The same switch for side mode when the first action is a nod: method 2 and the slow-nod
        // animation.
        mediaPlayernodFist.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mLightv.setVisibility(View.GONE);
                float num = mfloatScore[0];
                int mT = 0;
                for (int i = 1; i < 3; i++) {
                    if (num < mfloatScore[i]) {
                        num = mfloatScore[i];
                        mT = i;
                    }
                }
                mSavePicBestIndex = mT;
                Log.d(TAG34, "综合分数最高=" + mfloatScore[mSavePicBestIndex] + "mByteLastPass.size()="
                        + mByteLastPass.size());
                mfloatScore[mSavePicBestIndex] = 0;

                num = mfloatScore[0];
                mT = 0;
                for (int i = 1; i < 3; i++) {
                    if (num < mfloatScore[i]) {
                        num = mfloatScore[i];
                        mT = i;
                    }
                }
                mSavePicBestIndexS = mT;

                // 开始动作检测
                int[] methods = new int[]{2};
                mMovemen = 2;// 点头
                liveDetProc.liveDetectSetMethod(methods);
                isLiveDetectstart = true; // 活体检测再次开始
                nSuccessCnt = 0;
                ntimes = 0;// 最后动静结合
                mIsNeedContinuousCheck = false;// 关闭连续性检测
                advertisement_iv.setBackgroundDrawable(null);
                advertisement_iv = null;
                imgCount.setImageDrawable(null);
                imgCount = null;

                imgCount2.setImageDrawable(null);
                imgCount2 = null;
                imgCount1.setImageDrawable(null);
                imgCount1 = null;
                mAnimHeadRelativeLayout = null;
                mCountdownRelativeLayout.setBackgroundDrawable(null);
                mCountdownRelativeLayout.setVisibility(View.GONE);
                mCountdownRelativeLayout = null;
                mRelativityCount = null;
                isGuidePassed = true;
                adNodjust.start();

            }
        });
        // The same switch for side mode when the first action is a shake: method 1 and the shake
        // animation.
        mediaPlayershakeFist.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mLightv.setVisibility(View.GONE);
                float num = mfloatScore[0];
                int mT = 0;
                for (int i = 1; i < 3; i++) {
                    if (num < mfloatScore[i]) {
                        num = mfloatScore[i];
                        mT = i;
                    }
                }
                mSavePicBestIndex = mT;
                Log.d(TAG34, "综合分数最高=" + mfloatScore[mSavePicBestIndex] + "mByteLastPass.size()="
                        + mByteLastPass.size());
                mfloatScore[mSavePicBestIndex] = 0;

                num = mfloatScore[0];
                mT = 0;
                for (int i = 1; i < 3; i++) {
                    if (num < mfloatScore[i]) {
                        num = mfloatScore[i];
                        mT = i;
                    }
                }
                mSavePicBestIndexS = mT;

                // 开始动作检测
                int[] methods = new int[]{1};
                mMovemen = 1;// 摇头 左右
                liveDetProc.liveDetectSetMethod(methods);
                isLiveDetectstart = true; // 活体检测再次开始
                nSuccessCnt = 0;
                ntimes = 0;// 最后动静结合
                mIsNeedContinuousCheck = false;// 关闭连续性检测
                advertisement_iv.setBackgroundDrawable(null);
                advertisement_iv = null;
                imgCount.setImageDrawable(null);
                imgCount = null;

                imgCount2.setImageDrawable(null);
                imgCount2 = null;
                imgCount1.setImageDrawable(null);
                imgCount1 = null;
                mAnimHeadRelativeLayout = null;
                mCountdownRelativeLayout.setBackgroundDrawable(null);
                mCountdownRelativeLayout.setVisibility(View.GONE);
                mCountdownRelativeLayout = null;
                mRelativityCount = null;
                isGuidePassed = true;
                adShake.start();

            }
        });
    }

    /**
     * 初始化变量
     */
    private void setDefaultValue() {
        // Runs at every surfaceChanged: re-enables mirroring, resets the save index inside
        // FileUtils and restarts the face-in prompt.
        isNeedMirror = true;
        FileUtils.setmSaveBitmapIndex(0);
        Log.e("test", 5 + "");
        // A new player is created on every call; the previous one is released first.
        if (mediaPlayerFaceInSides != null) {
            mediaPlayerFaceInSides.release();
        }
        mediaPlayerFaceInSides = MediaPlayer.create(getApplicationContext(), ToolsUtilty.getResIdByTypeAndName(
                        getApplicationContext(), "raw", "ctidfacein")
        );
        mediaPlayerFaceInSides.start();//开始引导 请调整人脸到框内

    }

    /**
     * 活体检测初始化
     *
     * @param type
     */
    private void initLiveSdk(int type) {
        // An init failure is only logged; the session continues.
        int iRet = initSdk(this, type);//初始化
        if (iRet != 0) {
            Log.e(TAG, "活体检测SDK初始化失败");
        }
    }

    /**
     * 活体检测初始化
     *
     * @param mType
     * @return SDK返回值，0为成功
     */
    public static int initSdk(Context context, int mType) {
        // Describes frames 480 wide by 640 high to the wrapper, with 60 as the frame limit. The
        // method array starts with the movement and passes eye distances 60 and 80, then 100, 120,
        // 3 and 1 as given. Returns the wrapper's code, 0 on success.
        int paramMaxEyeDis = 80;
        int paramMinEyeDis = 60;
        int paramValidFrameNum = 3;
        FaceLiveDetectWrapper.LiveDetectParamStruct stParam = new FaceLiveDetectWrapper.LiveDetectParamStruct();
        stParam.imageWidth = 480;
        stParam.imageHeight = 640;
        stParam.ProcessMaxFrames = 60;
        stParam.MaxEyeDis = 80;
        int[] methods = new int[]{mType, paramMinEyeDis, paramMaxEyeDis, 100, 120, paramValidFrameNum, 1};
        return liveDetProc.liveDetectInit(context, stParam, methods);
    }

    /**
     * Outputs of the latest detectAndDisplayResult call, reallocated on each call.
     */
    private EyeLocate.THIDEyePointF[] eyePointf;
    FaceDetect.THIDFaceRect[] FaceRect;

    /**
     * Runs the face detector on a decoded picture and, when it finds a face, crops around the
     * first rectangle. Returns the face count from facenum, or FDERR_NOFACE.
     */
    @SuppressLint("NewApi")
    public int detectAndDisplayResult(Bitmap bitmap) {// 做人脸检测
        // Four bytes per pixel are assumed, so bitmap must use a 4-byte-per-pixel config.
        // copyPixelsToBuffer throws if the buffer is smaller than the pixel data.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();
        // One gray byte per pixel: a 480 × 640 picture needs 307,200 bytes, against 1,228,800 for
        // the ARGB copy.
        int wByte = bitmap.getWidth() * bitmap.getHeight();
        byte[] yuvData = new byte[wByte];// 灰度图
        faceDetectSDK.ARGBtoGray(data, yuvData, bitmap.getWidth(), bitmap.getHeight());

        Rect constraintRect = new Rect();
        constraintRect.left = 0;
        constraintRect.top = 0;
        constraintRect.right = bitmap.getWidth();
        constraintRect.bottom = bitmap.getHeight();
        int Minimumface = bitmap.getWidth();
        int[] facenum = new int[1];
        eyePointf = new EyeLocate.THIDEyePointF[1];
        // facenum[0] carries the capacity 20 into the detector and is read back as the face count.
        facenum[0] = 20;
        FaceRect = new FaceDetect.THIDFaceRect[20];
        for (int i = 0; i < 20; ++i)
            FaceRect[i] = new FaceDetect.THIDFaceRect();

        // 进行大图人脸检测

        faceDetectSDK.THIDFaceDetectVer(1, yuvData, bitmap.getWidth(), bitmap.getHeight(), constraintRect, 40,
                Minimumface, FaceRect, facenum);


        int left = FaceRect[0].left;
        int top = FaceRect[0].top;
        int right = FaceRect[0].right;
        int bottom = FaceRect[0].bottom;
        Log.i(TAG30, "left=" + left + "right=" + right);
        // An all-zero first rectangle is the only signal of no face. On success bitmap is recycled
        // and the crop fields are set, so the caller must not reuse it afterwards.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {// 没找到人脸
            return FDERR_NOFACE;
        } else {
            getFaceCutImage(bitmap, FaceRect[0]);
            bitmap.recycle();
            System.gc();
            return facenum[0];
        }
    }

    /**
     * 实例化SDK
     */
    void inite() {
        // Creates the detector once. On success it loads the sound players; otherwise it shows the
        // error code and finishes.
        if (faceDetectSDK == null) {
            faceDetectSDK = new FaceDetect();
            int iRet = faceDetectSDK.THIDInitFaceDetect();
            if (iRet == 0) {
                initSoundRes();
            } else {
                Toast.makeText(getApplicationContext(), "初始化SDK失败" + iRet, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    int dr = 0;

    /**
     * Expands the face rectangle into a portrait crop: width × 1.7 and height × 2.26 around the
     * face, moved up 10 px, then shifted back inside 480 × 640. Worked example: face
     * 180,200,300,340 gives w 120 and h 140, so the crop is 204 × 316; top 200 − 88 − 10 = 102,
     * left 180 − 42 = 138, so the crop spans x 138..342 and y 102..418.
     */
    private Bitmap getFaceCutImage(Bitmap src, FaceDetect.THIDFaceRect rect) {
        if (src != null && rect != null) {
            dr++;
            int t = rect.top;
            int b = rect.bottom;
            int l = rect.left;
            int r = rect.right;
            LogUtil.i("info", "人脸特征框t=" + t + "b=" + b + "l=" + l + "r=" + r);
            int w = r - l;
            int h = b - t;
            double correctTemp = 2.26;
            double correctTempW = 1.7;

            int w1 = (int) (correctTempW * w);
            int h1 = (int) (correctTemp * h);

            int ht = (h1 - h) / 2;
            int t1 = t - ht;
            int b1 = b + ht;

            t1 = t1 - 10;
            b1 = b1 - 10;
            int wt = (w1 - w) / 2;
            int r1 = r + wt;
            int l1 = l - wt;

            // Clamping keeps the crop size: a top of −30 becomes 0, and the bottom becomes h1. The
            // clamp limits assume a 480 × 640 source.
            if (t1 < 0) {
                t1 = 0;
                b1 = h1;
            }
            if (b1 > 640) {
                b1 = 640;
                t1 = 640 - h1;
                if (t1 < 0) {
                    t1 = 0;
                }
            }

            if (l1 < 0) {
                l1 = 0;
                r1 = w1;
            }
            if (r1 > 480) {
                r1 = 480;
                l1 = 480 - w1;
                if (l1 < 0) {
                    l1 = 0;
                }
            }
            mTailorBitmap = Bitmap.createBitmap(src, l1, t1, r1 - l1, b1 - t1);
            // Writes the crop to bestPic.jpg at quality 80, reloads it, resizes it with a limit of
            // 240, and writes bestPicsuo.jpg at quality 60. mZoomBitmap is read back from
            // bestPicsuo.jpg, or from bestPicsuowater.jpg when it is watermarked. The files live in
            // the cache directory, which is cleared in onCreate and onDestroy.
            ToolsUtilty.saveBitMapToJPGEFile80(mTailorBitmap, BESTPICFILEPATH);// 保存裁剪后的最佳图片到缓存目录
            mTailorBitmap = BitmapFactory.decodeFile(BESTPICFILEPATH);
            mTailorBitmap = ToolsUtilty.resizeImage(mTailorBitmap, 240);
            ToolsUtilty.saveBitMapToJPGEFile60(mTailorBitmap, BESTPICFILEPATHSUO);// 保存质量60%的缩略图，临时文件，为了打水印用

            // When watermarking, a timestamped folder is created on external storage, and the
            // thumbnail is stamped with the text CTID into the third cache file.
            if (mIsNeedAddWarteLog) {
                String timeNow = TimeUtils.getDateFormat(3);
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File picDir = new File(path + "/livedetect/savepic/" + timeNow + "/");
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }
                int[] datetetime = new int[5];
                FileUtils.addWatermark(BESTPICFILEPATHSUO, BESTPICFILEPATHSUOTAMP, "CTID", datetetime);
            }

            mZoomBitmap = BitmapFactory.decodeFile(mIsNeedAddWarteLog ? BESTPICFILEPATHSUOTAMP : BESTPICFILEPATHSUO);// 读取缩略图
            if (mIsNeedSaveSD) {
                ToolsUtilty.saveBitmapToSD(mZoomBitmap);// 保存缩略图到SD卡
            }
            return mZoomBitmap;
        }

        return null;
    }

    /**
     * 镜像操作
     *
     * @param data
     */
    public void mirroAndFlip(byte data[], int uvcwidth, int uvcheight) {

        // Mirrors the frame in place through the native helper when isNeedMirror is set; the 90
        // and 1 arguments are passed as they stand.
        if (isNeedMirror) {
            UvcInputAPI.UVCYuvSPMirror(uvcwidth, uvcheight, data, 90, 1);// 使用JNI镜像操作
        }
    }

    /**
     * 获取版本号
     *
     * @param ctx
     * @return
     */
    public static String getVersion(Context ctx) {
        // Returns the application version string from ToolsUtilty.
        return ToolsUtilty.getApplicationVersion(ctx);
    }

    /*
     * 监听返回键，停止定时器并结束
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back press aborts the session. Timers are cancelled, mOnPause is set false so the
        // following onPause does not repeat the exit, isPause stops the countdown, and
        // finishActivity reports mBadReason. Returning true consumes the key; other keys go to
        // Activity.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {// 监听到是返回按钮
            if (mMyTimeCounttm != null) { // 取消慢动作检测
                mMyTimeCounttm.cancel();
            }
            if (mMyTimeCount != null) { //超时定时器
                mMyTimeCount.cancel();
            }
            mOnPause = false;
            isPause = true;
            finishActivity();
            return true;
        } else {
            // 如果返回的不是返回按钮，执行父类的方法 按钮 正常的运行
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 打开相机-0后置摄像机，1前置摄像机
     *
     * @param ctx
     * @param holder
     * @return
     */
    public boolean openCameranew(Context ctx, SurfaceHolder holder) {

        // One device model uses camera id 0; otherwise mIsFornt picks id 1 (front) or 0 (back),
        // and orientation is set for the same id. The return value says only whether a Camera was
        // obtained. After an IOException, stopCameranew leaves mCamera null, and startPreViewnew
        // later finishes the activity.
        if (android.os.Build.MODEL.equalsIgnoreCase("ATH-UL00")) {
            mCamera = FileUtils.OpenCameraFrontOrBacknew(0);

        } else {
            if (mIsFornt) {
                mCamera = FileUtils.OpenCameraFrontOrBacknew(1);// 前置摄像机

            } else {
                mCamera = FileUtils.OpenCameraFrontOrBacknew(0);// 后置摄像机

            }
        }
        boolean isCameraSuccess = true;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                if (android.os.Build.MODEL.equalsIgnoreCase("ATH-UL00")) {
                    setCameraDisplayOrientationnew(ctx, 0, mCamera); // 后置摄像头

                } else {
                    if (mIsFornt) {
                        setCameraDisplayOrientationnew(ctx, 1, mCamera); // 前置摄像头

                    } else {
                        setCameraDisplayOrientationnew(ctx, 0, mCamera); // 后置摄像头

                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                this.stopCameranew();
            }
        } else {
            isCameraSuccess = false;
        }

        return isCameraSuccess;
    }

    /**
     * @param ctx 自适应相机角度
     * @return 屏幕旋转180度时返回True 否则为False
     */
    @SuppressLint("NewApi")
    public boolean setCameraDisplayOrientationnew(Context ctx, int mIsFornt, Camera mCamera) {
        // Computes the display rotation from the sensor orientation and the screen rotation.
        // Front-facing cameras use (360 − (orientation + degrees) % 360) % 360; back-facing ones
        // use (orientation − degrees + 360) % 360. Worked example: a front sensor at 270 with the
        // screen at 0 gives 90, and a back sensor at 90 gives 90. The special model swaps the
        // facing test and then forces 90. Returns true only for a 180° screen; openCameranew
        // ignores the value.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mIsFornt, info);
        int rotation = ((Activity) ctx).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        boolean shouldMirror = false;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                Log.d("FaceLiveDetectSDK39", "degrees0==" + 0);
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                Log.d("FaceLiveDetectSDK39", "degrees1==" + 90);
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                shouldMirror = true;
                Log.d("FaceLiveDetectSDK39", "degrees2==" + 180);
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                Log.d("FaceLiveDetectSDK39", "degrees3==" + 270);
                break;
        }

        int result;
        if (android.os.Build.MODEL.equalsIgnoreCase("ATH-UL00")) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                result = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
        } else {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
        }
        mCamera.setDisplayOrientation(result);

        if (android.os.Build.MODEL.equalsIgnoreCase("ATH-UL00")) {
            mCamera.setDisplayOrientation(90);
        }

        // A result of 270 also turns on the frame flip in onPreviewFrame.
        if (result == 270) {
            mIsNeedUpsideDown = true;
        }
        return shouldMirror;
    }

    /**
     * @param previewCB         预览下算法回调函数
     * @param autoFucosCallBack 自动对焦回调
     */
    @SuppressLint("NewApi")
    public void startPreViewnew(Camera.PreviewCallback previewCB, Camera.AutoFocusCallback autoFucosCallBack) {
        // Needs a camera opened by openCameranew; without one the session ends. Parameters are
        // applied before preview starts, and autofocus is requested once.
        if (mCamera == null) {
            finishActivity();
            return;
        }
        int Width = 480;
        setCameraParametersnew(Width);
        Log.e("info", "setCameraParametersnew");
        mCamera.setPreviewCallback(previewCB);
        mCamera.startPreview();
        Log.e("info", "mCamera.startPreview()");
        mCamera.autoFocus(autoFucosCallBack);
    }

    /**
     * Clears the preview callback before stopping, so no frame reaches onPreviewFrame during
     * release. A second call returns at the null check.
     */
    public void stopCameranew() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /*
     * 设置相机参数
     */
    public void setCameraParametersnew(int Width) {
        // Sets preview and picture size to 640 × 480; the frame code throughout assumes 480 and
        // 640 as the frame dimensions.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters cameraparams = mCamera.getParameters();
        String PrevSize = "preview-size-values";
        String strpreviewSizeValues = cameraparams.get(PrevSize);
        if (StringUtils.isNotNull(strpreviewSizeValues)) {
            FileUtils.getSuitableWidthnew(strpreviewSizeValues, Width);
        }
        cameraparams.setPreviewSize(640, 480);
        String PictureSize = "picture-size-values";
        String strPictruesizeValues = cameraparams.get(PictureSize);
        if (StringUtils.isNotNull(strPictruesizeValues)) {
            FileUtils.getSuitableWidthnew(strPictruesizeValues, Width);
        }
        cameraparams.setPictureSize(640, 480);
        mCamera.setParameters(cameraparams);
    }

    /**
     * Recycles the picture bitmaps, clears stored frames, cancels vibration and deletes the cache
     * files, including the crop and the thumbnails.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStop = false;//停止定时器
        if (mZoomBitmap != null) {
            mZoomBitmap.recycle();
        }

        if (mTailorBitmap != null) {
            mTailorBitmap.recycle();
        }

        for (int i = 0; i < mBitmapList.size(); i++) {
            mBitmapList.get(i).recycle();
        }

        if (mByteLastPass != null) {
            mByteLastPass.clear();
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
        ToolsUtilty.deleteFilesByDirectory(this.getCacheDir());
    }

    /**
     * 回收
     */
    private void relseMediaPlayer() {
        // Releases every prompt player; both result paths call it before finish.
        if (mediaPlayershake != null) {
            mediaPlayershake.release();
        }
        if (mediaPlayerpass != null) {
            mediaPlayerpass.release();
        }

        if (mediaPlayerFaceInSides != null) {
            mediaPlayerFaceInSides.release();
        }


        if (mediaPlayernodJust != null) {
            mediaPlayernodJust.release();
        }
        if (mediaPlayernod != null) {
            mediaPlayernod.release();
        }

        if (mediaPlayernodFist != null) {
            mediaPlayernodFist.release();
        }
        if (mediaPlayershakeFist != null) {
            mediaPlayershakeFist.release();
        }
    }

    /**
     * 载入倒计时界面
     */
    public void initViewcountdown() {

        // Loads the countdown views and the spin animation, and fills countArray with drawables
        // for digits 0 to 9, indexed by digit.
        mRelativityCount = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "count_pic_rl"));
        mAnimHeadRelativeLayout = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id",
                "anim_head_RelativeLayout"));// 头像动画界面
        mCountdownRelativeLayout = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id",
                "countdown_anim_RelativeLayout"));// 倒计时界面
        imgWait = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_wait"));// 图片
        imgCount = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_count"));// 图片
        imgCount1 = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_count1"));// 图片
        imgCount2 = findViewById(ToolsUtilty.getResIdByTypeAndName(this, "id", "img_count2"));// 图片
        animation = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "drawable",
                "ctid_waiting_anim"));// 自旋转
        animationScale = AnimationUtils.loadAnimation(this, ToolsUtilty.getResIdByTypeAndName(this, "anim", "ctid_scale"));// 缩放

        countArray = new int[]{ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_0"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_1"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_2"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_3"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_4"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_5"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_6"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_7"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_8"),
                ToolsUtilty.getResIdByTypeAndName(this, "drawable", "ctid_img_9")};


        imgWait.startAnimation(animation);
    }

    // 计算传感器数据最近一个波峰与波谷之间的幅度
    private Double getLiminalValue() {
        // Measures the swing of recent phone-motion samples for the nod check. It finds the latest
        // trough or peak before the newest sample and takes the opposite extreme from up to ten
        // earlier samples and the newest one. It then counts mean crossings between the two: two
        // or more give 0, otherwise the result is the peak-to-trough difference. Fewer than two
        // samples give 0.
        Double amplitude = 0.0;
        Double maxTemp;// 临时的最大值
        Double minTemp;// 临时的最小值
        int maxIndex;// 最大值下标
        int minIndex;// 最小值下标
        List<Double> sensorValuesTemp = new ArrayList<>();
        int sensorValuesSize = sensorValues.size();
        if (sensorValuesSize < 2) {// 边界
            return amplitude;
        }
        int lastIndex = sensorValuesSize - 1;
        // Rising end: walk back until a sample is lower than the one before it; that sample is the
        // trough. Running out at index 1 leaves the trough value 0 at index 0.
        if (sensorValues.get(lastIndex) > sensorValues.get(sensorValuesSize - 2)) {// 最后一个值处于上升段，往前找波谷
            // 取出波谷值-从后往前获取第一个波谷值
            int startIndexForTrough;
            for (minIndex = lastIndex; ; minIndex--) {
                if (minIndex <= 1) {
                    minTemp = amplitude;
                    minIndex = 0;
                    startIndexForTrough = 0;
                    break;
                }
                startIndexForTrough = minIndex - 1;
                if (sensorValues.get(minIndex) < sensorValues.get(startIndexForTrough)) {
                    minTemp = sensorValues.get(minIndex);
                    break;
                }
            }

            // Up to ten samples ending just before the trough, collected backwards; after sorting,
            // the last element is the largest.
            if (startIndexForTrough >= 9) {
                for (int i = startIndexForTrough; i >= startIndexForTrough - 9; i--) {
                    sensorValuesTemp.add(sensorValues.get(i));
                }
            } else {
                for (int i = startIndexForTrough; i >= 0; i--) {
                    sensorValuesTemp.add(sensorValues.get(i));
                }
            }
            Collections.sort(sensorValuesTemp);
            Double maxOfTen;
            if (sensorValuesTemp.get(sensorValuesTemp.size() - 1) > sensorValuesTemp.get(0)) {// 取最大值
                maxOfTen = sensorValuesTemp.get(sensorValuesTemp.size() - 1);
            } else {
                maxOfTen = sensorValuesTemp.get(0);
            }
            Log.i("info1", "10个里最大的值" + maxOfTen);
            maxTemp = maxOfTen;
            // The newest sample can exceed them, since it sits on the rising side.
            if (maxTemp < sensorValues.get(lastIndex)) {// 和最后一个值比较，取最大
                maxTemp = sensorValues.get(lastIndex);
            }
            maxIndex = 0;
            // The peak position is the first sample holding that value.
            for (int j = 0; j <= sensorValues.size() - 1; j++) {// 取波峰的坐标位置
                if (maxTemp == sensorValues.get(j)) {
                    maxIndex = j;
                    break;
                }
            }
        } else {// 最后一个值处于下降段，往前找波峰
            // 取出波峰值-从后往前获取第一个波峰值
            int startIndexForPeld;
            // Falling end, the mirror image: the first sample higher than the one before it is the
            // peak.
            for (maxIndex = lastIndex; ; maxIndex--) {
                if (maxIndex <= 1) {
                    maxTemp = amplitude;
                    maxIndex = 0;
                    startIndexForPeld = 0;
                    break;
                }
                startIndexForPeld = maxIndex - 1;
                if (sensorValues.get(maxIndex) > sensorValues.get(startIndexForPeld)) {
                    maxTemp = sensorValues.get(maxIndex);
                    break;
                }
            }

            Double minOfTen;
            // When the search ran out, no earlier samples are taken and the trough value falls
            // back to 0.
            if (startIndexForPeld > 0) {
                if (startIndexForPeld >= 9) {
                    for (int i = startIndexForPeld; i >= startIndexForPeld - 9; i--) {
                        sensorValuesTemp.add(sensorValues.get(i));
                    }
                } else {
                    for (int i = startIndexForPeld; i >= 0; i--) {
                        sensorValuesTemp.add(sensorValues.get(i));
                    }
                }

                Collections.sort(sensorValuesTemp);
                if (sensorValuesTemp.get(sensorValuesTemp.size() - 1) > sensorValuesTemp.get(0)) {// 取最小值
                    minOfTen = sensorValuesTemp.get(0);
                } else {
                    minOfTen = sensorValuesTemp.get(sensorValuesTemp.size() - 1);
                }
            } else {
                minOfTen = amplitude;
            }
            Log.i("info1", "10个里最小的值" + minOfTen);
            minTemp = minOfTen;
            if (minTemp > sensorValues.get(lastIndex)) {// 和最后一个值比较，取最小
                minTemp = sensorValues.get(lastIndex);
            }
            minIndex = 0;
            for (int j = 0; j <= sensorValues.size() - 1; j++) {// 取波谷的坐标位置
                if (minTemp == sensorValues.get(j)) {
                    minIndex = j;
                    break;
                }
            }
        }

        float averageValue = 0.0f;// 平均数
        for (int i = 0; i < sensorValuesSize; i++) {
            averageValue += sensorValues.get(i);
        }
        averageValue = averageValue / sensorValuesSize;

        int sum = 0;
        // Worked example: samples 1, 3, 5, 2, 4 rise at the end, so the trough is 2 at index 3,
        // and the earlier samples 5, 3, 1 give a peak of 5 at index 2. The mean is 3, and the
        // single downward crossing from 5 to 2 gives a sum of 1, so the result is 5 − 2 = 3, which
        // passes the nod check.
        if (maxIndex > minIndex) {// 波峰在后
            for (int i = minIndex; i < maxIndex; i++) {
                if (sensorValues.get(i) <= averageValue && sensorValues.get(i + 1) >= averageValue) {
                    sum++;// 找到有多少个零点
                }
            }
        } else {// 波谷在后
            for (int i = maxIndex; i < minIndex; i++) {
                if (sensorValues.get(i) >= averageValue && sensorValues.get(i + 1) <= averageValue) {
                    sum++;// 找到有多少个零点
                }
            }
        }
        if (sum >= 2) {// 过零点不少于两次，幅度记为0
            amplitude = 0.0;
        } else {
            amplitude = maxTemp - minTemp;

        }
        return amplitude;
    }

    int[] countArray; // 倒数图片

    /**
     * 设置倒数图片
     * <p/>
     * //@param mCount  int
     */
    private void mCountDownShow(int mCount) {
        // Splits a count into two digit images: 15 shows 1 and 5, and 7 shows 0 and 7. Values come
        // from MyTimeCount, counting down to 0.
        String str = String.valueOf(mCount);
        String str1 = "0";
        if (str.length() > 1) {// 两位数
            str1 = str.substring(0, 1);
            str = str.substring(1);
        }
        mTenTv.setImageDrawable(getResources().getDrawable(countArray[Integer.valueOf(str1)]));
        mBitsTv.setImageDrawable(getResources().getDrawable(countArray[Integer.valueOf(str)]));
    }

    // 引导阶段判断人脸是否在提示框内，并保存质量最好的图片
    public void qualityCheckForGuide(FaceDetect.THIDFaceRect rect, byte[] mData) {// 引导进行的质量检测
        // Guide check on one frame: converts it to gray, detects faces and scores the first one. A
        // single face that covers the prompt box with enough light counts toward the countdown,
        // and the frame is kept if it ranks among the best three.
        int[] facenum = new int[1];
        byte[] rgbData = null;
        // RGB conversion runs only when the native library is loaded; the gray conversion below
        // reads the buffer returned by ToolsUtilty.
        if (UvcInputAPI.isSoLoaded) {
            rgbData = ToolsUtilty.getByteForUVCYuvtoRgb();
            UvcInputAPI.UVCYuvtoRgb(480, 640, mData, rgbData);
        }
        // 480 × 640 = 307,200 gray bytes.
        byte[] gray = new byte[307200];// 灰度图
        faceDetectSDK.ARGBtoGray(rgbData, gray, 480, 640);
        Rect constraintRect = new Rect();
        constraintRect.left = 0;
        constraintRect.top = 0;
        constraintRect.right = 480;
        constraintRect.bottom = 640;

        facenum[0] = 20;
        this.rect = new FaceDetect.THIDFaceRect[20];
        for (int i = 0; i < 20; ++i)
            this.rect[i] = new FaceDetect.THIDFaceRect();
        faceDetectSDK.THIDFaceDetectVer(1, gray, 480, 640, constraintRect, 40, 480, this.rect, facenum);


        FaceDetect.THIDFaceQualityScore qualityscore = new FaceDetect.THIDFaceQualityScore();
        int[] rectFaceDetct = {this.rect[0].left, this.rect[0].top, this.rect[0].right, this.rect[0].bottom};

        // The first rectangle is scored before the face count is checked; only single-face frames
        // use the score.
        faceDetectSDK.THIDGetFaceQualityFast(gray, rectFaceDetct, qualityscore, 480, 640);
        if (facenum[0] == 1) {// 找到人脸
            if (mIsNeedShowText) {
                txtMessage.setText("请将脸部置于提示框中");
            }
            mSurfaceRect.setVisibility(View.GONE);
            // The detected face must contain the fixed box on all four sides; otherwise the frame
            // is dropped without touching mtype.
            if (rect.left < this.rect[0].left || rect.top < this.rect[0].top || rect.right > this.rect[0].right
                    || rect.bottom > this.rect[0].bottom) {

                return;
            }
            // Dark frames are counted only while isLightPass is true; with the count above 3, the
            // text shows and the frame is dropped. The first frame that reaches storage clears
            // isLightPass.
            if (qualityscore.brightMean > 50) {// 光线检测
                mLightv.setVisibility(View.GONE);
            } else {
                if (isLightPass) {
                    if (mLightDarkTime > 3) {
                        mLightv.setVisibility(View.VISIBLE);
                        mLightv.setText("光照太暗");
                        return;
                    }
                    mLightDarkTime++;
                }
            }

            // When the count reaches 5, the countdown and the session timer start; later frames
            // keep storing and ranking.
            mtype++;
            if (mtype == 5) {
                isPhoneVerticalCheck = false;// 停止竖直检测
                mMyTimeCount.start();// 启动活检定时器
                mIsNeedContinuousCheck = true;// 连续性检测
                mIsNeedShowText = false;
                Log.d(TAG70, "通过");
                mHandlerGuide.sendEmptyMessage(1);// 两个场景做切换
                mLightv.setVisibility(View.GONE);
                if (mVerticalTv.isShown()) {
                    mVerticalTv.setVisibility(View.GONE);
                }

            }

            // After three frames, a new frame replaces the lowest-scoring slot only if it scores
            // higher. Worked example: with scores {0.6, 0.4, 0.7}, a new 0.5 replaces slot 1, and
            // a new 0.3 is discarded.
            if (mSaveBitmapIndex >= 3) {

                float fx = mfloatScore[0];
                int t = 0;
                for (int j = 1; j < 3; ++j) {
                    if (fx > mfloatScore[j]) {
                        fx = mfloatScore[j];
                        t = j;
                    }

                }

                if (qualityscore.finalQualityScore > fx) {
                    mfloatScore[t] = qualityscore.finalQualityScore;

                    // Removing and then inserting at the same index keeps the frame list aligned
                    // with the score slots.
                    mByteLastPass.remove(t);
                    mByteLastPass.add(t, mData);

                }

                return;
            }
            mLightv.setVisibility(View.GONE);
            isLightPass = false;
            // The first three accepted frames fill slots 0, 1 and 2 in order.
            mByteLastPass.add(mData);
            mfloatScore[mSaveBitmapIndex] = qualityscore.finalQualityScore;
            mSaveBitmapIndex++;
        } else if (facenum[0] > 1) {// 人脸太多
            txtMessage.setText("请保持屏幕中只有一张人脸");
            mSurfaceRect.setVisibility(View.VISIBLE);// 显示

            // The scale maps 480-wide frame coordinates onto the overlay width, and the marker
            // size of 40 frame pixels is scaled the same way.
            float mScale = mSurfaceRect.getWidth() / 480f;// 计算比例
            mSurfaceRect.drawSurfaceView(this.rect, facenum[0], facePointDist, 480, 640, mScale,
                    "ddddd", 0, 0, 0, GREEN_COLOR, (int) (40 * mScale),
                    (int) (40 * mScale), widthPixels);// 画人脸圆圈
            // A multi-face frame restarts the count toward the countdown.
            mtype = 0;
        }
    }

    /**
     * 返回命令
     *
     * @param reason
     */
    private void FinshMySelf(String reason) {
        // Failure exit with a reason code. It halts processing, clears the pass flag so
        // setExtraForIntent reports failure, stops the timers, and goes through finishActivity,
        // which ends in FinshMySelfUnusua with this reason.
        isLiveDetectstart = false;
        isLivePassed = false;
        if (mMyTimeCounttm != null) { // 取消慢动作检测
            mMyTimeCounttm.cancel();
        }
        if (mMyTimeCount != null) { //超时定时器
            mMyTimeCount.stopTimer();
        }

        mOnPause = false;
        mBadReason = reason;
        finishActivity(); // 结束此Activity并设置结果给上一级
    }

    /**
     * @param reason
     */
    private void FinshMySelfUnusua(String reason) {
        // 生成Intent
        Intent intent = new Intent();
        // 生成Bundle
        Bundle data = new Bundle();
        // Builds the failure result: null picture arrays, check_pass false and the reason code.
        // RESULT_OK is used for failures too, so callers must read check_pass.
        mBadReason = reason;
        relseMediaPlayer();
        data.putByteArray("pic_result", null);
        data.putByteArray("pic_thumbnail", null);
        data.putBoolean("check_pass", false);
        data.putString("mBadReason", mBadReason);
        // 把结果存入到Intent中
        intent.putExtra("result", data);
        // 设置回到上级
        setResult(Activity.RESULT_OK, intent);
        // 结束此Activity并设置结果给上一级
        if (mMyTimeCount != null) {
            mMyTimeCount.stopTimer();// 清除定时器
        }
        if (mMyTimeCounttm != null) {
            mMyTimeCounttm.stopTimer();// 清除定时器
        }
        finish();
    }

    /**
     * Maps a digit character to its ASCII code, 48 to 57; any other character gives 0.
     */
    private byte getByteM(char b) {
        switch (b) {
            case '0':
                return 48;
            case '1':
                return 49;
            case '2':
                return 50;
            case '3':
                return 51;
            case '4':
                return 52;
            case '5':
                return 53;
            case '6':
                return 54;
            case '7':
                return 55;
            case '8':
                return 56;
            case '9':
                return 57;
            default:
                return 0;
        }

    }

    /**
     * 活体检测超时定时器
     */
    class MyTimeCount {
        /**
         * Countdown on a java.util.Timer: unFinished starts at timeSize / 1000, and each tick,
         * every time ms, subtracts time / 1000. With 20000 and 1000 it counts from 20 to 0 over
         * about 20 s. The timer thread only decrements; the display and the 008 timeout are posted
         * to mHandler on the main thread.
         */
        private int timeSize = 10000;// 倒计时总时长（毫秒）
        private int time = 1000;
        public int unFinished = 0;// 剩余时间设置为0
        private Timer mTimer = null; // 定时器
        private TimerTask mTimerTask = null;// 定时任务，

        public MyTimeCount(int timeSize, int time) {
            this.timeSize = timeSize;
            this.time = time;
            this.unFinished = timeSize / 1000;
        }

        public void startTimer() {
            // Stopping first lets start be called again: a cancelled Timer cannot be rescheduled,
            // so a fresh Timer and task are created.
            stopTimer();
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks after 0 do nothing, but the timer keeps running until stopTimer.
                        if (unFinished > 0) {

                            unFinished = unFinished - time / 1000;
                            LogUtil.i("info", "倒计时---" + unFinished);
                            // Views may be touched only on the main thread, so the work is posted
                            // instead of running on the timer thread.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    mCountDownShow(unFinished);
                                    // Timeout path: stops processing, keeps onPause from aborting
                                    // again, and reports 008.
                                    if (unFinished == 0) {// ------执行超时

                                        isLiveDetectstart = false;
                                        mOnPause = false;
                                        mBadReason = "008"; // 超时
                                        finishActivity();
                                    }
                                }
                            });

                        }
                    }
                };
            }

            if (mTimer != null && mTimerTask != null) {
                Log.i(TAG69, "time=" + time);
                mTimer.schedule(mTimerTask, time, time);// 每隔time执行反馈
            }
        }

        public void stopTimer() {// 停止定时器
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

        }

        // 活动在任何暂停的时候触发
        public void cancel() {
            stopTimer();
        }

        public void start() {
            startTimer();
        }
    }

    /**
     * 慢动作检测定时器
     */
    class MyTimeCounttm {

        /**
         * Slowdown counter with the same tick scheme. Starting at 20, it reaches 17 after about
         * three seconds, which sets isLiveDetectslown true; at 0 it stops itself. onPreviewFrame
         * reads unFinished directly.
         */
        private int timeSize = 10000;// 倒计时总时长（毫秒）
        private int time = 1000;
        public int unFinished = 0;// 剩余时间设置为0
        private Timer mTimertm = null; // 定时器
        private TimerTask mTimerTasktm = null;// 定时任务，

        public MyTimeCounttm(int timeSize, int time) {
            this.timeSize = timeSize;
            this.time = time;
            this.unFinished = timeSize / 1000;
        }

        public void startTimer() {
            stopTimer();
            if (mTimertm == null) {
                mTimertm = new Timer();
            }
            if (mTimerTasktm == null) {
                mTimerTasktm = new TimerTask() {
                    @Override
                    public void run() {
                        if (unFinished > 0) {

                            unFinished = unFinished - time / 1000;
                            mHandler.post(new Runnable() {
                                @SuppressLint("NewApi")
                                public void run() {
                                    // Below 18 means at least three ticks have passed since the
                                    // start.
                                    if (unFinished < 18) {
                                        isLiveDetectslown = true; // 减速检测设计结束
                                    }
                                }
                            });
                        } else {

                            // Stops its own timer once the count is spent.
                            unFinished = 0;
                            stopTimer();
                        }
                    }
                };
            }

            if (mTimertm != null && mTimerTasktm != null) {
                mTimertm.schedule(mTimerTasktm, time, time);// 每隔time执行反馈
            }
        }

        public void stopTimer() {// 停止定时器
            if (mTimertm != null) {
                mTimertm.cancel();
                mTimertm = null;
            }
            if (mTimerTasktm != null) {
                mTimerTasktm.cancel();
                mTimerTasktm = null;
            }

        }

        // 活动在任何暂停的时候触发
        public void cancel() {
            stopTimer();
        }

        public void start() {
            startTimer();
        }
    }

    /**
     * 获取产品标识
     *
     * @return
     */
    public static String getProduct() {
        // Returns the constant product identifier "1".
        return "1";
    }
}
