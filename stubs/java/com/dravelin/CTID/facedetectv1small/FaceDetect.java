// Stand-in for the native face SDK's face detector (FaceDetect, a .so no registry serves): the calls
// the liveness capture makes, done in Java on the pixels it is given. A "face" is a separate bright
// region of the gray image.
package com.dravelin.CTID.facedetectv1small;

import android.graphics.Rect;

public class FaceDetect {
    /**
     * Gray level from which a pixel counts as part of a face.
     */
    private static final int BRIGHT = 128;

    public static class THIDFaceRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class THIDFaceQualityScore {
        public float brightMean;
        public float finalQualityScore;
    }

    /**
     * @return 0 on success
     */
    public int THIDInitFaceDetect() {
        return 0;
    }

    /**
     * 4-byte pixels (R, G, B, A, as an ARGB_8888 bitmap's buffer holds them) to one gray byte each.
     */
    public int ARGBtoGray(byte[] argb, byte[] gray, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int r = argb[i * 4] & 0xff;
            int g = argb[i * 4 + 1] & 0xff;
            int b = argb[i * 4 + 2] & 0xff;
            gray[i] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
        }
        return 0;
    }

    /**
     * Finds the separate bright regions inside area whose sides are minSize to maxSize pixels,
     * largest first. faceNum[0] holds the capacity of rects on entry and the count on return; with
     * none found rects[0] is all zero.
     */
    public int THIDFaceDetectVer(int mode, byte[] gray, int width, int height, Rect area, int minSize,
                                 int maxSize, THIDFaceRect[] rects, int[] faceNum) {
        int capacity = Math.min(faceNum[0], rects.length);
        boolean[] seen = new boolean[width * height];
        int[] queue = new int[width * height];
        java.util.List<int[]> found = new java.util.ArrayList<>();
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                int start = y * width + x;
                if (seen[start] || (gray[start] & 0xff) < BRIGHT) {
                    continue;
                }
                int[] box = {x, y, x, y, 0};
                int head = 0, tail = 0;
                queue[tail++] = start;
                seen[start] = true;
                while (head < tail) {
                    int p = queue[head++];
                    int px = p % width, py = p / width;
                    box[0] = Math.min(box[0], px);
                    box[1] = Math.min(box[1], py);
                    box[2] = Math.max(box[2], px);
                    box[3] = Math.max(box[3], py);
                    box[4]++;
                    int[] next = {px > area.left ? p - 1 : -1, px < area.right - 1 ? p + 1 : -1,
                            py > area.top ? p - width : -1, py < area.bottom - 1 ? p + width : -1};
                    for (int n : next) {
                        if (n >= 0 && !seen[n] && (gray[n] & 0xff) >= BRIGHT) {
                            seen[n] = true;
                            queue[tail++] = n;
                        }
                    }
                }
                int w = box[2] - box[0] + 1, h = box[3] - box[1] + 1;
                if (w >= minSize && h >= minSize && w <= maxSize && h <= maxSize) {
                    found.add(box);
                }
            }
        }
        found.sort((a, b) -> b[4] - a[4]);
        int count = Math.min(found.size(), capacity);
        for (int i = 0; i < count; i++) {
            int[] box = found.get(i);
            rects[i].left = box[0];
            rects[i].top = box[1];
            rects[i].right = box[2] + 1;
            rects[i].bottom = box[3] + 1;
        }
        if (count == 0) {
            rects[0].left = rects[0].top = rects[0].right = rects[0].bottom = 0;
        }
        faceNum[0] = count;
        return 0;
    }

    /**
     * Scores the face in rect {left, top, right, bottom}: brightMean is its mean gray level, and
     * finalQualityScore (0 to 100) grows with good exposure (a mean near mid-gray) and sharpness
     * (the mean step between neighbouring pixels).
     */
    public int THIDGetFaceQualityFast(byte[] gray, int[] rect, THIDFaceQualityScore score, int width, int height) {
        int left = Math.max(0, rect[0]), top = Math.max(0, rect[1]);
        int right = Math.min(width, rect[2]), bottom = Math.min(height, rect[3]);
        long sum = 0, steps = 0;
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int g = gray[y * width + x] & 0xff;
                sum += g;
                if (x > left) {
                    steps += Math.abs(g - (gray[y * width + x - 1] & 0xff));
                }
                count++;
            }
        }
        if (count == 0) {
            score.brightMean = 0;
            score.finalQualityScore = 0;
            return 0;
        }
        score.brightMean = (float) sum / count;
        float exposure = 1 - Math.abs(score.brightMean - 128) / 128;
        float sharpness = Math.min(1f, (float) steps / count / 32);
        score.finalQualityScore = 50 * exposure + 50 * sharpness;
        return 0;
    }
}
