// Stand-in for the sticker library's TextSticker (com.xiaopo.flying.sticker), written from the editor's calls:
// a sticker showing one line of text in a colour, sized to fit the text.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int width, height;

    public TextSticker(Context context) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics()));
    }

    /** Sets the text. */
    public void a(String text) {
        this.text = text;
    }

    /** Sets the text colour. */
    public void a(int color) {
        paint.setColor(color);
    }

    /** Resizes the sticker to fit its text. */
    public void b() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        width = (int) Math.ceil(paint.measureText(text));
        height = (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws a single line; the library lays its text out over several lines within the
        // sticker's bounds.
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
