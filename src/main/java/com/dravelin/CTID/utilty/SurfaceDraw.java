package com.dravelin.CTID.utilty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.CTID.facedetectv1small.FaceDetect;

/**
 * 透明的画图层，在预览上标出人脸
 */
public class SurfaceDraw extends SurfaceView {

    public SurfaceDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Marks each of the faceNum faces (rects in an imageWidth x imageHeight frame) with the
     * drawable markRes, markWidth x markHeight, centred on the face; frame pixels are scaled by
     * scale to view pixels and moved by offsetX, offsetY, and mirrored across viewWidth when
     * mirror is 1. The points and the tag are not drawn.
     */
    public void drawSurfaceView(FaceDetect.THIDFaceRect[] rects, int faceNum, PointF[] points, int imageWidth,
                                int imageHeight, float scale, String tag, int offsetX, int offsetY, int mirror,
                                int markRes, int markWidth, int markHeight, int viewWidth) {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Drawable mark = getResources().getDrawable(markRes);
        for (int i = 0; i < faceNum && i < rects.length; i++) {
            float x = Math.min(imageWidth, (rects[i].left + rects[i].right) / 2f) * scale + offsetX;
            float y = Math.min(imageHeight, (rects[i].top + rects[i].bottom) / 2f) * scale + offsetY;
            if (mirror == 1) {
                x = viewWidth - x;
            }
            mark.setBounds((int) x - markWidth / 2, (int) y - markHeight / 2, (int) x + markWidth / 2,
                    (int) y + markHeight / 2);
            mark.draw(canvas);
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
