// Stand-in for the native face SDK's liveness detector (LiveDetect, a .so no registry serves): the
// calls the liveness wrapper makes, done in Java. It follows the one face of each frame: a step
// passes when the face moves enough in the step's direction, and a face that jumps between frames
// breaks continuity.
package com.dravelin.CTID.facedetectv1small;

import java.util.ArrayList;
import java.util.List;

public class LiveDetect {
    /**
     * The step asked for. The turns are not followed by this stand-in.
     */
    public enum THIDMovementType {
        Idle, Shake, Nod, TurnLeft, TurnRight, Movement3D
    }

    public enum THIDMovementLiveState {
        NoError, Detecting, IsLive, BadContinuity, Bad3DStructure, BadColor
    }

    private int width;
    private int height;
    private int maxFrames;
    private int method;
    private int validFrames = 3;
    private final List<int[]> track = new ArrayList<>();
    private int[] last;

    public int THIDInitLiveDetect(int width, int height, int maxFrames) {
        this.width = width;
        this.height = height;
        this.maxFrames = maxFrames;
        method = THIDMovementType.Idle.ordinal();
        track.clear();
        last = null;
        return 0;
    }

    /**
     * Starts a step: method is a THIDMovementType ordinal, validFrames the frames it needs at least.
     */
    public int THIDSetLiveMethod(int method, int validFrames) {
        this.method = method;
        this.validFrames = validFrames;
        track.clear();
        return 0;
    }

    /**
     * Follows the face {left, top, right, bottom} of an NV21 frame. status gets statusSign,
     * statusSign3D and statusSkinColor as THIDMovementLiveState ordinals; returns the movement state.
     */
    public THIDMovementLiveState THIDLiveDetect(byte[] nv21, int[] face, int[] status) {
        status[0] = status[1] = THIDMovementLiveState.NoError.ordinal();
        status[2] = (isSkin(nv21, face) ? THIDMovementLiveState.NoError : THIDMovementLiveState.BadColor).ordinal();
        boolean jumped = last != null && jumped(last, face);
        last = face.clone();
        if (jumped) {
            track.clear();
            return THIDMovementLiveState.BadContinuity;
        }
        track.add(face.clone());
        if (track.size() > maxFrames) {
            track.remove(0);
        }
        if (method == THIDMovementType.Idle.ordinal()) {
            return THIDMovementLiveState.NoError;
        }
        THIDMovementLiveState state = track.size() < validFrames ? THIDMovementLiveState.Detecting : judge();
        status[0] = state.ordinal();
        if (method == THIDMovementType.Movement3D.ordinal()) {
            status[1] = state.ordinal();
        }
        return state;
    }

    private THIDMovementLiveState judge() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float minW = Float.MAX_VALUE, maxW = 0, minH = Float.MAX_VALUE, maxH = 0, sumW = 0;
        for (int[] f : track) {
            float w = f[2] - f[0], h = f[3] - f[1];
            minX = Math.min(minX, f[0] + w / 2);
            maxX = Math.max(maxX, f[0] + w / 2);
            minY = Math.min(minY, f[1] + h / 2);
            maxY = Math.max(maxY, f[1] + h / 2);
            minW = Math.min(minW, w);
            maxW = Math.max(maxW, w);
            minH = Math.min(minH, h);
            maxH = Math.max(maxH, h);
            sumW += w;
        }
        // A head movement shifts the face by at least a fifth of its width.
        float enough = 0.2f * sumW / track.size();
        float rangeX = maxX - minX, rangeY = maxY - minY;
        boolean live = false;
        if (method == THIDMovementType.Shake.ordinal()) {
            live = rangeX >= enough && rangeX > rangeY;
        } else if (method == THIDMovementType.Nod.ordinal()) {
            live = rangeY >= enough && rangeY > rangeX;
        } else if (method == THIDMovementType.Movement3D.ordinal()) {
            // A head coming closer grows in both directions; a flat picture turned toward the
            // camera grows in one only.
            float growW = maxW / minW, growH = maxH / minH;
            if (growW >= 1.1f && growH >= 1.1f) {
                live = true;
            } else if ((growW >= 1.1f && growH < 1.03f) || (growH >= 1.1f && growW < 1.03f)) {
                return THIDMovementLiveState.Bad3DStructure;
            }
        }
        return live ? THIDMovementLiveState.IsLive : THIDMovementLiveState.NoError;
    }

    // The centre moved by more than half the face's smaller side, or the size changed by half.
    private static boolean jumped(int[] a, int[] b) {
        float aw = a[2] - a[0], ah = a[3] - a[1], bw = b[2] - b[0], bh = b[3] - b[1];
        float dx = (b[0] + bw / 2) - (a[0] + aw / 2), dy = (b[1] + bh / 2) - (a[1] + ah / 2);
        float grow = (bw * bh) / Math.max(1f, aw * ah);
        return Math.hypot(dx, dy) > 0.5f * Math.min(aw, ah) || grow > 1.5f || grow < 1 / 1.5f;
    }

    // Mean chroma of the face inside the usual skin range (Cb 77..135, Cr 125..180).
    private boolean isSkin(byte[] nv21, int[] face) {
        long cr = 0, cb = 0, n = 0;
        int frame = width * height;
        for (int y = Math.max(0, face[1]) / 2; y < Math.min(height, face[3]) / 2; y++) {
            for (int x = Math.max(0, face[0]) / 2; x < Math.min(width, face[2]) / 2; x++) {
                cr += nv21[frame + y * width + x * 2] & 0xff;
                cb += nv21[frame + y * width + x * 2 + 1] & 0xff;
                n++;
            }
        }
        if (n == 0) {
            return false;
        }
        cr /= n;
        cb /= n;
        return cb >= 77 && cb <= 135 && cr >= 125 && cr <= 180;
    }
}
