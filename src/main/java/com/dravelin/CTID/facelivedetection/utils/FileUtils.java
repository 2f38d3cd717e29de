package com.dravelin.CTID.facelivedetection.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import com.dravelin.CTID.matching.UvcInputAPI;
import com.dravelin.CTID.utilty.ToolsUtilty;

import java.io.File;
import java.util.Calendar;

/**
 * 图片、相机相关工具
 */
public class FileUtils {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    private static File cacheDir;
    private static int mSaveBitmapIndex = 0; // 已保存图片的下标

    public interface FileCallback {
        void onResult(Bitmap b);
    }

    public static void init(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static void setmSaveBitmapIndex(int index) {
        mSaveBitmapIndex = index;
    }

    /**
     * Turns a 480x640 NV21 frame into an ARGB_8888 bitmap, saves it in the cache directory under
     * the next picture index, and hands it to callback at once.
     */
    public static void savePicByBlur(byte[] nv21, FileCallback callback) {
        byte[] rgba = new byte[WIDTH * HEIGHT * 4];
        UvcInputAPI.UVCYuvtoRgb(WIDTH, HEIGHT, nv21, rgba);
        int[] colors = new int[WIDTH * HEIGHT];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.rgb(rgba[i * 4] & 0xff, rgba[i * 4 + 1] & 0xff, rgba[i * 4 + 2] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        if (cacheDir != null) {
            ToolsUtilty.saveBitMapToJPGEFile80(bitmap, new File(cacheDir, "pic" + mSaveBitmapIndex + ".jpg").getPath());
            mSaveBitmapIndex++;
        }
        callback.onResult(bitmap);
    }

    /**
     * 打开相机
     *
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
     * @return the first camera of that facing, or null
     */
    public static Camera OpenCameraFrontOrBacknew(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * @param sizeValues a camera size list such as "1280x720,640x480"
     * @return the listed width nearest to width
     */
    public static int getSuitableWidthnew(String sizeValues, int width) {
        int best = width;
        int bestDiff = Integer.MAX_VALUE;
        for (String size : sizeValues.split(",")) {
            String[] wh = size.trim().split("x");
            try {
                int w = Integer.parseInt(wh[0]);
                if (Math.abs(w - width) < bestDiff) {
                    bestDiff = Math.abs(w - width);
                    best = w;
                }
            } catch (NumberFormatException e) {
                // 跳过无法解析的尺寸
            }
        }
        return best;
    }

    /**
     * Writes the picture at src with mark and the current date and time stamped on it to dst;
     * dateTime (5 entries) gets that time as year, month, day, hour and minute.
     */
    public static void addWatermark(String src, String dst, String mark, int[] dateTime) {
        Bitmap source = BitmapFactory.decodeFile(src);
        if (source == null) {
            return;
        }
        Calendar now = Calendar.getInstance();
        dateTime[0] = now.get(Calendar.YEAR);
        dateTime[1] = now.get(Calendar.MONTH) + 1;
        dateTime[2] = now.get(Calendar.DAY_OF_MONTH);
        dateTime[3] = now.get(Calendar.HOUR_OF_DAY);
        dateTime[4] = now.get(Calendar.MINUTE);
        Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(10, marked.getWidth() / 12f));
        canvas.drawText(String.format("%s %d-%02d-%02d %02d:%02d", mark, dateTime[0], dateTime[1], dateTime[2],
                dateTime[3], dateTime[4]), 4, marked.getHeight() - 6, paint);
        ToolsUtilty.saveBitMapToJPGEFile60(marked, dst);
    }
}
