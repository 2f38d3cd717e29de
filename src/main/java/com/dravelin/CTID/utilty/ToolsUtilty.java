/*
 * Static helpers for the capture flow: resource lookup by name, camera presence, clearing a
 * directory, JPEG encoding to bytes or files at fixed qualities, bitmap down-scaling and the app
 * version. The JPEG paths go through toJpeg and saveJpeg, which return null or do nothing for a
 * null bitmap. File writes log an IOException instead of throwing it, so callers get no sign of a
 * failed save.
 */
package com.dravelin.CTID.utilty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToolsUtilty {
    /**
     * One array shared by every caller of getByteForUVCYuvtoRgb, allocated on first use: 480 * 640
     * * 4 = 1,228,800 bytes.
     */
    private static byte[] rgbBuffer; // 480x640的4字节像素缓存

    /**
     * @return the id of the resource name of type (layout, id, drawable, raw, anim...) in the app's package, 0 if none
     */
    public static int getResIdByTypeAndName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 检测设备是否有相机
     */
    public static boolean checkCameraHardwarenew(Context context) {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * 删除目录下的文件
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Only direct entries are deleted; a subdirectory that still holds files stays, since
            // File.delete fails on a non-empty directory.
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * 图片转JPEG字节（原质量）
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        return toJpeg(bitmap, 100);
    }

    /**
     * 缩略图转JPEG字节（质量60）
     */
    public static byte[] Bitmap3Bytes(Bitmap bitmap) {
        return toJpeg(bitmap, 60);
    }

    /**
     * A buffer for one 480x640 frame of 4-byte pixels (UvcInputAPI.UVCYuvtoRgb), reused from call to call.
     */
    public static byte[] getByteForUVCYuvtoRgb() {
        if (rgbBuffer == null) {
            rgbBuffer = new byte[480 * 640 * 4];
        }
        return rgbBuffer;
    }

    public static void saveBitMapToJPGEFile80(Bitmap bitmap, String path) {
        saveJpeg(bitmap, path, 80);
    }

    public static void saveBitMapToJPGEFile60(Bitmap bitmap, String path) {
        saveJpeg(bitmap, path, 60);
    }

    /**
     * Scales bitmap down, keeping its shape, so that its longer side is at most maxSize.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An image already small enough is returned as it is, not copied.
        if (longer <= maxSize) {
            return bitmap;
        }
        // Both sides are scaled by maxSize / longer in integer arithmetic, e.g. 1280x720 with
        // maxSize 640 gives 640x360; any remainder is truncated.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longer,
                bitmap.getHeight() * maxSize / longer, true);
    }

    /**
     * 保存图片到SD卡 livedetect/savepic 目录
     */
    public static void saveBitmapToSD(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "livedetect/savepic");
        // mkdirs creates missing parents too; the picture is named by the current time in
        // milliseconds.
        dir.mkdirs();
        saveJpeg(bitmap, new File(dir, System.currentTimeMillis() + ".jpg").getPath(), 100);
    }

    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package cannot be found.
            return "";
        }
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static void saveJpeg(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return;
        }
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("ToolsUtilty", "保存图片失败 " + path);
        }
    }
}
