// Stand-in for the FreeDrawView library's drawing view (com.rm.freedrawview), written from the editor's calls:
// draws the user's finger strokes over the view's background, with undo, redo and clear, and renders
// background plus strokes to a bitmap.
package com.rm.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FreeDrawView extends View {

    /** Receives the rendered drawing: a(Bitmap) with the result, a() when rendering failed. */
    public interface a_2 {
        void a(Bitmap bitmap);

        void a();
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private int paintColor = Color.WHITE;
    private int paintAlpha = 255;
    private float paintWidth = 20;

    public FreeDrawView(Context context) {
        super(context);
    }

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(int alpha) {
        paintAlpha = alpha;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidthPx(float width) {
        paintWidth = width;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    /** Undo: the last stroke goes to the redo stack. */
    public void a() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    /** Redo: the last undone stroke comes back. */
    public void b() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    /** Clears all strokes and the redo stack. */
    public void c() {
        strokes.clear();
        undone.clear();
        current = null;
        invalidate();
    }

    /**
     * Renders the background and the strokes to a bitmap of the view's size (of the background bitmap's
     * size while the view has no size yet) and hands it to the listener.
     */
    public void a(a_2 listener) {
        Bitmap out;
        try {
            Drawable background = getBackground();
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0) {
                Bitmap b = ((BitmapDrawable) background).getBitmap();
                w = b.getWidth();
                h = b.getHeight();
            }
            out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            if (background != null) {
                background.setBounds(0, 0, w, h);
                background.draw(canvas);
            }
            drawStrokes(canvas);
        } catch (RuntimeException e) {
            listener.a();
            return;
        }
        listener.a(out);
    }

    // wrap_content takes the background's size, so the background is not stretched.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(paintColor, paintAlpha, paintWidth);
                current.path.moveTo(x, y);
                strokes.add(current);
                undone.clear();
                // Drawing, not scrolling, inside the editor's scroll views.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // One finger stroke with the paint it was drawn with.
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, int alpha, float width) {
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }
}
