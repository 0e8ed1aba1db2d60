/*
 * Custom view that shows one bitmap, first fitted and centred, then lets the user pinch to zoom
 * between the fit scale and four times it, and drag to pan. onTouchEvent only updates shared
 * fields (touchMode, scale, scaleStep, the pivot and the deltas) and calls invalidate. onDraw then
 * rebuilds the matrix from those fields according to touchMode and stores the new translation and
 * scaled size back. The bitmap arrives through setImageBitmap, either directly or from Picasso as
 * a Target. The first draw in mode 1 sets minScale, which later bounds zooming, from viewWidth and
 * viewHeight recorded in onLayout.
 */
package com.privilia.android.myglocations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ZoomImageView extends View implements Target {
    /**
     * Size of the bitmap on screen at the current scale, used to keep panning within its edges.
     */
    public float scaledWidth;
    public float scaledHeight;
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();

    /**
     * downX and downY of -1 mean no single-finger drag is in progress; the next move then anchors
     * at its own position.
     */
    public float downX = -1, downY = -1, deltaX, deltaY;
    public float translateX, translateY;
    public float scaleStep;
    public float scale;// current scale
    public float minScale;// scale at which the bitmap fits into the view
    /**
     * Finger distance at the last pinch step; the ratio of the new distance to it gives the zoom
     * factor.
     */
    public double lastSpacing;
    public float pivotX, pivotY;
    // 1 fit, 2 zoom in, 3 zoom out, 4 drag
    public int touchMode = 1;
    /**
     * Set in onLayout only when the bounds changed; zero until the first layout.
     */
    public int viewWidth;
    public int viewHeight;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // minScale and scale are both 0 before the first draw, so a view that has not drawn yet
        // also lets the parent intercept.
        if (minScale == scale) {
            // at the minimum scale the parent may take over the gesture
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            // zoomed in: keep the gesture for panning
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float x;
        float y;
        double spacing;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                int pointerCount = event.getPointerCount();
                // Clears the drag anchor when the last finger lifts, or when one of two fingers
                // lifts, so the remaining finger does not jump from the old anchor.
                if (event.getActionMasked() == MotionEvent.ACTION_UP || pointerCount == 2) {
                    downX = -1;
                    downY = -1;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Records the starting distance as the second finger lands, giving the first
                    // pinch move a ratio to compare with.
                    lastSpacing = getPointerSpacing(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    x = event.getX();
                    y = event.getY();
                    if (downX == -1 && downY == -1) {
                        downX = x;
                        downY = y;
                    }
                    touchMode = 4;
                    deltaX = x - downX;
                    deltaY = y - downY;

                    float newtranslateX = translateX + deltaX;
                    float newtranslateY = translateY + deltaY;
                    // A move that would uncover the left or right edge is dropped on that axis;
                    // with translateX 0, for example, any rightward delta is zeroed. The same rule
                    // applies vertically below.
                    if (newtranslateX > 0 || (viewWidth - newtranslateX) > scaledWidth) {
                        deltaX = 0;
                    }
                    if (newtranslateY > 0 || (viewHeight - newtranslateY) > scaledHeight) {
                        deltaY = 0;
                    }
                    invalidate();
                    // The anchor moves to the current point, so each delta covers only the step
                    // since the last move event.
                    downX = x;
                    downY = y;
                    break;
                } else if (event.getPointerCount() != 2) {
                    break;
                }
                x = event.getX(0);
                y = event.getY(0);
                float x1 = event.getX(1);
                float y1 = event.getY(1);
                pivotX = (x + x1) / 2;
                pivotY = (y + y1) / 2;
                spacing = getPointerSpacing(event);
                // Fingers moving apart select zoom in (2); otherwise the mode is zoom out (3).
                if (spacing > lastSpacing) {
                    touchMode = 2;
                } else {
                    touchMode = 3;
                }
                // Scales only while there is room in that direction. With fit scale 0.5 and scale
                // 1.8, spacing growing from 100 to 120 gives a step of 1.2 and scale 2.16, clamped
                // to 2.0.
                if ((touchMode == 2 && scale < minScale * 4) || (touchMode == 3 && scale > minScale)) {
                    scaleStep = (float) (spacing / lastSpacing);
                    scale *= scaleStep;
                    if (scale > minScale * 4) {
                        scale = minScale * 4;
                    } else if (scale < minScale) {
                        scale = minScale;
                    }
                    invalidate();
                    // Updated only after a scale change, so a pinch blocked at a limit keeps
                    // comparing against the older spacing.
                    lastSpacing = spacing;
                    break;
                }
                break;

        }

        return true;
    }

    /**
     * Straight-line distance between the first two pointers; the caller must ensure at least two
     * are down.
     */
    public static double getPointerSpacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(y * y + x * x);
    }

    /**
     * touchMode is left as it is, so a new bitmap is fitted again only while the view is still in
     * mode 1.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        switch (touchMode) {
            case 1:
                if (bitmap != null) {
                    matrix.reset();
                    float x = 0, y = 0;
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    // Larger bitmaps are shrunk to fit and smaller ones are drawn at scale 1 and
                    // centred, so minScale is never above 1. The comparison below widens to long
                    // so the products of large sizes cannot overflow int.
                    if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
                        // Fits the axis with the larger bitmap-to-view ratio. E.g. a 2000x1000 bitmap in a
                        // 1000x1000 view gets scale 0.5 and is centred with y = 250.
                        if ((long) bitmapWidth * viewHeight > (long) bitmapHeight * viewWidth) {// 如果图片宽度自适应窗体
                            scale = 1.0f * viewWidth / bitmapWidth;
                            matrix.postScale(scale, scale);
                            y = (viewHeight - bitmapHeight * scale) / 2;// 在Y轴居中显示
                            matrix.postTranslate(x, y);
                            translateY = y;
                        } else { // 如果图片高度自适应窗体
                            scale = 1.0f * viewHeight / bitmapHeight;
                            matrix.postScale(scale, scale);
                            x = (viewWidth - bitmapWidth * scale) / 2;// 在X轴居中显示
                            matrix.postTranslate(x, y);
                            translateX = x;
                        }
                        // The fit scale becomes the lower zoom bound; pinching keeps scale between
                        // it and four times it.
                        minScale = scale;
                        scaledWidth = bitmapWidth * scale;
                        scaledHeight = bitmapHeight * scale;
                    } else {// 图片宽度和高度都不大于窗体，直接做居中显示
                        x = (viewWidth - bitmap.getWidth()) / 2.0f;
                        y = (viewHeight - bitmap.getHeight()) / 2.0f;
                        matrix.postTranslate(x, y);
                        translateX = x;
                        translateY = y;
                        minScale = 1;
                        scale = 1;
                        scaledWidth = bitmapWidth;
                        scaledHeight = bitmapHeight;
                    }

                    canvas.drawBitmap(bitmap, matrix, null);
                }

                break;
            case 2:
            case 3: {// 双指缩放
                matrix.reset();
                matrix.postScale(scale, scale);

                float newScaledWidth = scale * bitmap.getWidth();
                float newScaledHeight = scale * bitmap.getHeight();
                float newTranslateX;
                // An axis narrower than the view stays centred. Otherwise the translation is
                // rescaled about the pinch midpoint and clamped so no gap opens at either edge.
                if (scaledWidth < viewWidth) {
                    newTranslateX = (viewWidth - newScaledWidth) / 2;
                } else {
                    // With translateX -100, step 1.2 and pivot 500, this gives -120 + (-0.2 × 500)
                    // = -220, before clamping.
                    newTranslateX = translateX * scaleStep + (1 - scaleStep) * pivotX;
                    if (newTranslateX > 0) {
                        newTranslateX = 0;
                    } else if ((viewWidth - newTranslateX) > newScaledWidth) {
                        newTranslateX = viewWidth - newScaledWidth;
                    }
                }
                float newTranslateY;
                if (scaledHeight < viewHeight) {
                    newTranslateY = (viewHeight - newScaledHeight) / 2;
                } else {
                    newTranslateY = translateY * scaleStep + (1 - scaleStep) * pivotY;
                    if (newTranslateY > 0) {
                        newTranslateY = 0;
                    } else if ((viewHeight - newTranslateY) > newScaledHeight) {
                        newTranslateY = viewHeight - newScaledHeight;
                    }
                }

                matrix.postTranslate(newTranslateX, newTranslateY);
                // Stored so the next pinch or drag continues from this position and size.
                translateX = newTranslateX;
                translateY = newTranslateY;
                scaledWidth = newScaledWidth;
                scaledHeight = newScaledHeight;
                canvas.drawBitmap(bitmap, matrix, null);
                break;
            }
            case 4:
                matrix.reset();
                // Drag deltas are added once per draw; onTouchEvent has already zeroed them on any
                // axis that would uncover an edge.
                translateX += deltaX;
                translateY += deltaY;
                matrix.postScale(scale, scale);
                matrix.postTranslate(translateX, translateY);
                canvas.drawBitmap(bitmap, matrix, null);
                break;
            // Any other touchMode value redraws with the matrix left from the previous draw.
            default:
                canvas.drawBitmap(bitmap, matrix, null);
                break;
        }

    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // A failed load is only logged, and any earlier bitmap stays shown.
        Log.e("MyGLocations", "bitmap failed---", e);
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    /**
     * Two views holding the same bitmap compare equal, because hashCode below returns the bitmap's
     * hash. With no bitmap, equals is always false.
     */
    @Override
    public final boolean equals(Object other) {
        return bitmap != null && other != null && bitmap.hashCode() == other.hashCode();
    }

    @Override
    public final int hashCode() {
        // -1 stands for no bitmap loaded.
        return bitmap == null ? -1 : bitmap.hashCode();
    }
}
