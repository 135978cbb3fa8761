// Stand-in for the sticker library's Sticker base (com.xiaopo.flying.sticker), written from the editor's calls:
// something of a fixed size that a StickerView draws and lets the user drag.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;

public abstract class Sticker {

    // Where the sticker's centre is, as an offset from the centre of its StickerView.
    float offsetX, offsetY;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker with its top-left corner at (0, 0). */
    public abstract void draw(Canvas canvas);
}
