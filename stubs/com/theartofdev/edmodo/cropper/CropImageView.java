// Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper), written from the
// editor's calls: shows a bitmap fitted centred in the view with a crop window the user moves and resizes,
// rotates and flips the image in quarter turns, and cuts out the window's pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /**
     * Only FIT_CENTER exists here, and setScaleType ignores its argument; the library also has
     * CENTER, CENTER_CROP and CENTER_INSIDE.
     */
    public enum ScaleType { FIT_CENTER }

    /**
     * The library also has ON_TOUCH, which shows the guidelines only while the window is touched.
     */
    public enum Guidelines { ON, OFF }

    // Touches this close to an edge (in view pixels, times the density) resize the window.
    private static final float EDGE_REACH_DP = 24;

    private Bitmap image;                      // the image as shown, already rotated and flipped
    private final RectF window = new RectF();  // the crop window, in pixels of image
    private boolean flippedHorizontally, flippedVertically, fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private Guidelines guidelines = Guidelines.OFF;
    private boolean dragLeft, dragTop, dragRight, dragBottom, moving;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // FIT_CENTER is the only scale type: the image is always fitted centred.
    public void setScaleType(ScaleType scaleType) {
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    // Only single-finger gestures are handled.
    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    /** Shows the bitmap as it is (no rotation or flip); the window covers the whole image. */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        flippedHorizontally = false;
        flippedVertically = false;
        window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (fixedAspectRatio) {
            fitWindowToRatio();
        }
        invalidate();
    }

    /** Rotates by quarter turns: 1 is 90 degrees to the right, -1 to the left. */
    public void a(int quarterTurns) {
        Matrix m = new Matrix();
        m.setRotate(90 * quarterTurns);
        transform(m);
        if (quarterTurns % 2 != 0) {
            // A mirror followed by a quarter turn is the other mirror before it.
            boolean h = flippedHorizontally;
            flippedHorizontally = flippedVertically;
            flippedVertically = h;
            if (fixedAspectRatio) {
                fitWindowToRatio();
            }
        }
    }

    /** Flips horizontally. */
    public void b() {
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        transform(m);
        flippedHorizontally = !flippedHorizontally;
    }

    /** Flips vertically. */
    public void c() {
        Matrix m = new Matrix();
        m.setScale(1, -1);
        transform(m);
        flippedVertically = !flippedVertically;
    }

    public void setFlippedHorizontally(boolean flipped) {
        if (flipped != flippedHorizontally) {
            b();
        }
    }

    public void setFlippedVertically(boolean flipped) {
        if (flipped != flippedVertically) {
            c();
        }
    }

    /** Clears the aspect ratio: the window is resized freely. */
    public void a() {
        aspectRatioX = 1;
        aspectRatioY = 1;
        fixedAspectRatio = false;
    }

    /** Fixes the aspect ratio; the window becomes the largest centred window of that ratio. */
    public void a(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        fitWindowToRatio();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            fitWindowToRatio();
        }
    }

    /** A new bitmap with the pixels inside the window of the rotated and flipped image. */
    public Bitmap getCroppedImage() {
        // With no image set, this stub throws on a zero-sized bitmap, whereas the library returns
        // null.
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        Bitmap out = Bitmap.createBitmap(Math.round(window.right) - left, Math.round(window.bottom) - top,
                Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(image, -left, -top, null);
        return out;
    }

    // Applies a rotation or mirror about the origin to the image and the window; both are moved back so
    // that they start at (0, 0) again.
    private void transform(Matrix m) {
        RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
        m.mapRect(bounds);
        m.postTranslate(-bounds.left, -bounds.top);
        m.mapRect(window);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, false);
        invalidate();
    }

    private void fitWindowToRatio() {
        if (image == null) {
            return;
        }
        float w = image.getWidth();
        float h = image.getHeight();
        float ww = w;
        float wh = w * aspectRatioY / aspectRatioX;
        if (wh > h) {
            wh = h;
            ww = h * aspectRatioX / aspectRatioY;
        }
        window.set((w - ww) / 2, (h - wh) / 2, (w + ww) / 2, (h + wh) / 2);
        invalidate();
    }

    // View pixels per image pixel when the image is fitted centred.
    private float scale() {
        return Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
    }

    private float offsetX() {
        return (getWidth() - image.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - image.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        float s = scale();
        float w = image.getWidth();
        float h = image.getHeight();
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        canvas.scale(s, s);
        canvas.drawBitmap(image, 0, 0, bitmapPaint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, window.top, paint);
        canvas.drawRect(0, window.bottom, w, h, paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, w, window.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (guidelines == Guidelines.ON) {
            paint.setColor(0xAAFFFFFF);
            paint.setStrokeWidth(1 / s);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 / s);
        canvas.drawRect(window, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - offsetX()) / s;
        float y = (event.getY() - offsetY()) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = EDGE_REACH_DP * getResources().getDisplayMetrics().density / s;
                boolean besideY = y > window.top - reach && y < window.bottom + reach;
                boolean besideX = x > window.left - reach && x < window.right + reach;
                dragLeft = besideY && Math.abs(x - window.left) < reach;
                dragRight = besideY && !dragLeft && Math.abs(x - window.right) < reach;
                dragTop = besideX && Math.abs(y - window.top) < reach;
                dragBottom = besideX && !dragTop && Math.abs(y - window.bottom) < reach;
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && window.contains(x, y);
                if (!moving && !dragLeft && !dragRight && !dragTop && !dragBottom) {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    float dx = clamp(x - lastX, -window.left, image.getWidth() - window.right);
                    float dy = clamp(y - lastY, -window.top, image.getHeight() - window.bottom);
                    window.offset(dx, dy);
                    lastX += dx;
                    lastY += dy;
                } else {
                    resize(x, y);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    // The dragged edges follow the finger, within the image; with a fixed ratio the edges across from
    // the dragged ones stay put and the window keeps the ratio.
    private void resize(float x, float y) {
        float w = image.getWidth();
        float h = image.getHeight();
        float min = Math.min(EDGE_REACH_DP * getResources().getDisplayMetrics().density / scale(), Math.min(w, h));
        if (dragLeft) {
            window.left = clamp(x, 0, window.right - min);
        }
        if (dragRight) {
            window.right = clamp(x, window.left + min, w);
        }
        if (dragTop) {
            window.top = clamp(y, 0, window.bottom - min);
        }
        if (dragBottom) {
            window.bottom = clamp(y, window.top + min, h);
        }
        if (!fixedAspectRatio) {
            return;
        }
        float ratio = aspectRatioX / (float) aspectRatioY;
        float ww = window.width();
        float wh = window.height();
        if (dragLeft || dragRight) {
            wh = ww / ratio;
        } else {
            ww = wh * ratio;
        }
        float maxW = dragLeft ? window.right : w - window.left;
        float maxH = dragTop ? window.bottom : h - window.top;
        if (ww > maxW) {
            ww = maxW;
            wh = ww / ratio;
        }
        if (wh > maxH) {
            wh = maxH;
            ww = wh * ratio;
        }
        if (dragLeft) {
            window.left = window.right - ww;
        } else {
            window.right = window.left + ww;
        }
        if (dragTop) {
            window.top = window.bottom - wh;
        } else {
            window.bottom = window.top + wh;
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
