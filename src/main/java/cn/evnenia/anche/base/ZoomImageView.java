/*
 * An ImageView that draws its bitmap through currentMatrix and lets the user drag it with one
 * finger, or pinch to scale and rotate it with two. At the start of each gesture the current
 * matrix is copied into savedMatrix. Each move then rebuilds a candidate transform in tempMatrix
 * from that snapshot. The candidate is accepted into currentMatrix, and the view redrawn, only if
 * isOutOfBounds finds its scale and position acceptable. The view's width and height bounds come
 * from the screen size captured in the constructor.
 */
package cn.evnenia.anche.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    /**
     * currentMatrix holds the last accepted transform. tempMatrix is the candidate for the current
     * move. savedMatrix is the snapshot taken at the start of the gesture.
     */
    Matrix currentMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    int mode = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    float startX = 0;
    float startY = 0;

    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDistance = 1f;
    float oldRotation = 0;

    Bitmap bitmap;
    boolean limited = false;
    int screenWidth;
    int screenHeight;

    public ZoomImageView(Activity activity, Bitmap bitmap) {
        super(activity);

        this.bitmap = bitmap;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        this.currentMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The bitmap is drawn with currentMatrix and not through the ImageView's own drawable.
        canvas.drawBitmap(bitmap, currentMatrix, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking out the pointer-index bits lets a second finger's down and up be matched as
        // POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;

                startX = event.getX();
                startY = event.getY();
                // Because of this snapshot, each move applies the total offset from the touch-down
                // point, not an increment from the last move.
                savedMatrix.set(currentMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                // The finger distance, angle and midpoint are fixed here, and every later move in
                // the pinch is measured against them.
                oldDistance = spacing(event);
                oldRotation = calcRotation(event);

                savedMatrix.set(currentMatrix);
                calcMidPoint(midPoint, event);

                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. After a pinch, moves by the remaining finger
            // are ignored until a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    float rotation = calcRotation(event) - oldRotation;
                    tempMatrix.set(savedMatrix);
                    float newDistance = spacing(event);
                    // Example: the fingers start 200 px apart and are now 300 px apart, so the
                    // scale is 1.5, taken around the starting midpoint.
                    float scale = newDistance / oldDistance;
                    tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    tempMatrix.postRotate(rotation, midPoint.x, midPoint.y);
                    // A rejected candidate leaves currentMatrix at the last accepted transform, so
                    // the image stops at its limit.
                    limited = isOutOfBounds();
                    if (!limited) {
                        currentMatrix.set(tempMatrix);
                        invalidate();
                    }
                } else if (mode == DRAG) {
                    tempMatrix.set(savedMatrix);
                    tempMatrix.postTranslate(event.getX() - startX, event.getY() - startY);
                    limited = isOutOfBounds();
                    if (!limited) {
                        currentMatrix.set(tempMatrix);
                        invalidate();
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private boolean isOutOfBounds() {
        float[] f = new float[9];
        // Indices 0 to 5 are scaleX, skewX, transX, skewY, scaleY, transY. Each corner (x, y) maps
        // to (f0*x + f1*y + f2, f3*x + f4*y + f5).
        tempMatrix.getValues(f);

        // 图片4个顶点的坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * bitmap.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * bitmap.getWidth() + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * bitmap.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * bitmap.getHeight() + f[5];
        float x4 = f[0] * bitmap.getWidth() + f[1] * bitmap.getHeight() + f[2];
        float y4 = f[3] * bitmap.getWidth() + f[4] * bitmap.getHeight() + f[5];
        // 图片现宽度
        double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        // 缩放比率判断
        if (width < screenWidth || width > screenWidth * 3) {
            // Example: with screenWidth 1080, the top edge must measure 1080 to 3240 px. A 540 px
            // wide bitmap scaled 2x gives 1080 and is accepted, while a 1.9x scale gives 1026 and
            // is rejected.
            return true;
        }
        // 出界判断
        if ((x1 < screenWidth / 3 && x2 < screenWidth / 3
                && x3 < screenWidth / 3 && x4 < screenWidth / 3)
                || (x1 > screenWidth * 2 / 3 && x2 > screenWidth * 2 / 3
                && x3 > screenWidth * 2 / 3 && x4 > screenWidth * 2 / 3)
                || (y1 < screenHeight / 3 && y2 < screenHeight / 3
                && y3 < screenHeight / 3 && y4 < screenHeight / 3)
                || (y1 > screenHeight * 2 / 3 && y2 > screenHeight * 2 / 3
                && y3 > screenHeight * 2 / 3 && y4 > screenHeight * 2 / 3)) {
            // A candidate is also rejected when all four corners lie beyond the same third of the
            // screen. With integer division and a width of 1080, that means all x values below 360
            // or all above 720.
            return true;
        }
        return false;
    }

    private float spacing(MotionEvent event) {
        // This needs two pointers. It is called only on POINTER_DOWN and while mode is ZOOM, when
        // at least two are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private void calcMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // The midpoint is the average of the first two pointers' coordinates.
        point.set(x / 2, y / 2);
    }

    private float calcRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line between the two pointers, converted to degrees.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
}
