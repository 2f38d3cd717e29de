// Stand-in for the native face SDK (its camera-frame library UvcInputAPI, a .so no registry serves):
// the calls the liveness capture makes, done in Java on the NV21 frame it is given.
package com.dravelin.CTID.matching;

public class UvcInputAPI {
    /**
     * True: the Java stand-in needs no native library.
     */
    public static boolean isSoLoaded = true;

    /**
     * Turns the width x height NV21 frame, in place, clockwise by angle (90 or 270) into a
     * height x width one, mirrored left to right when mirror is 1.
     */
    public static int UVCYuvSPMirror(int width, int height, byte[] data, int angle, int mirror) {
        byte[] src = data.clone();
        turn(src, data, 0, width, height, 1, angle, mirror == 1);
        turn(src, data, width * height, width / 2, height / 2, 2, angle, mirror == 1);
        return 0;
    }

    /**
     * Turns the width x height NV21 frame upside down, in place.
     */
    public static int UVCYuvFlip(int width, int height, byte[] data) {
        flipRows(data, 0, width, height);
        flipRows(data, width * height, width, height / 2);
        return 0;
    }

    /**
     * Converts the width x height NV21 frame into 4-byte pixels, in the byte order of an
     * ARGB_8888 bitmap's buffer (R, G, B, A).
     */
    public static int UVCYuvtoRgb(int width, int height, byte[] nv21, byte[] rgba) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = frame + (y / 2) * width + (x & ~1);
                int lum = nv21[y * width + x] & 0xff;
                int v = (nv21[c] & 0xff) - 128;
                int u = (nv21[c + 1] & 0xff) - 128;
                int p = (y * width + x) * 4;
                rgba[p] = clamp(lum + 1.402f * v);
                rgba[p + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                rgba[p + 2] = clamp(lum + 1.772f * u);
                rgba[p + 3] = (byte) 255;
            }
        }
        return 0;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    // One plane of w x h elements of size bytes each, turned into an h x w plane.
    private static void turn(byte[] src, byte[] dst, int offset, int w, int h, int size, int angle, boolean mirror) {
        for (int oy = 0; oy < w; oy++) {
            for (int ox = 0; ox < h; ox++) {
                int x = mirror ? h - 1 - ox : ox;
                int sx = angle == 90 ? oy : w - 1 - oy;
                int sy = angle == 90 ? h - 1 - x : x;
                System.arraycopy(src, offset + (sy * w + sx) * size, dst, offset + (oy * h + ox) * size, size);
            }
        }
    }

    private static void flipRows(byte[] data, int offset, int rowBytes, int rows) {
        byte[] row = new byte[rowBytes];
        for (int top = 0, bottom = rows - 1; top < bottom; top++, bottom--) {
            System.arraycopy(data, offset + top * rowBytes, row, 0, rowBytes);
            System.arraycopy(data, offset + bottom * rowBytes, data, offset + top * rowBytes, rowBytes);
            System.arraycopy(row, 0, data, offset + bottom * rowBytes, rowBytes);
        }
    }
}
