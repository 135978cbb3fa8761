// Stand-in for the sticker library's StickerView (com.xiaopo.flying.sticker), written from the editor's calls:
// a FrameLayout (holding the placeholder image) that draws stickers over its children, lets the user drag
// them, and renders everything to a bitmap.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private final List<Sticker> stickers = new ArrayList<>();
    private boolean locked;       // stickers cannot be dragged
    private boolean constrained;  // sticker centres stay inside the view
    private Sticker dragged;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Locked: the stickers cannot be dragged. */
    public void a(boolean locked) {
        this.locked = locked;
    }

    /** Constrained: a dragged sticker's centre stays inside the view. */
    public void b(boolean constrained) {
        this.constrained = constrained;
    }

    /** Adds a sticker centred in the view, on top of the others. */
    public void d(Sticker sticker) {
        sticker.offsetX = 0;
        sticker.offsetY = 0;
        stickers.add(sticker);
        invalidate();
    }

    /** Removes all stickers. */
    public void f() {
        stickers.clear();
        dragged = null;
        invalidate();
    }

    /**
     * Renders the children (the placeholder image) and the stickers to a new bitmap of the view's size;
     * a view that has no size yet is first laid out at the size of the placeholder's image.
     */
    public Bitmap g() {
        if (getWidth() == 0 || getHeight() == 0) {
            Drawable image = ((ImageView) getChildAt(0)).getDrawable();
            int w = image.getIntrinsicWidth();
            int h = image.getIntrinsicHeight();
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            layout(0, 0, w, h);
        }
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(out));
        return out;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.translate(left(sticker), top(sticker));
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Only one-finger dragging is handled here; the library also zooms and rotates stickers with
     * two fingers and draws a border and icons on the selected one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (int i = stickers.size() - 1; i >= 0 && dragged == null; i--) {
                    Sticker s = stickers.get(i);
                    if (x >= left(s) && x < left(s) + s.getWidth() && y >= top(s) && y < top(s) + s.getHeight()) {
                        dragged = s;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.offsetX += x - lastX;
                    dragged.offsetY += y - lastY;
                    if (constrained) {
                        dragged.offsetX = Math.max(-getWidth() / 2f, Math.min(getWidth() / 2f, dragged.offsetX));
                        dragged.offsetY = Math.max(-getHeight() / 2f, Math.min(getHeight() / 2f, dragged.offsetY));
                    }
                    invalidate();
                }
                break;
            default:
                Sticker was = dragged;
                dragged = null;
                return was != null;
        }
        lastX = x;
        lastY = y;
        return dragged != null;
    }

    private float left(Sticker s) {
        return getWidth() / 2f + s.offsetX - s.getWidth() / 2f;
    }

    private float top(Sticker s) {
        return getHeight() / 2f + s.offsetY - s.getHeight() / 2f;
    }
}
