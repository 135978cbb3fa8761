/*
 * Binds each grid position to an ImageView built in code, 160 dp tall and as wide as its column,
 * cropping the image to fill it. Binding decodes the file through decodeScaled in cover mode at
 * 256 px, a method SlideshowFragment reuses in fit mode for its larger view.
 * RecyclerItemClickListener is attached to the RecyclerView and reports taps and long presses on
 * items to an ItemClickCallback, finding the child view under the touch point.
 */
package com.weldanor.screenshotlite.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The gallery grid's adapter: one cropped thumbnail per image. It shares the caller's list, so
 * items the caller adds later are shown.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private static final int THUMBNAIL_SIZE = 256;
    private static final int ITEM_HEIGHT_DP = 160;

    private final Context context;
    private final ArrayList<ImageItem> images;

    public ImageAdapter(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Converts dp to pixels: at density 2.0 the item is 320 px tall.
        int height = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind decodes the file again; nothing is cached between binds.
        holder.image.setImageBitmap(decodeScaled(images.get(position).getPath(), THUMBNAIL_SIZE, true));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Decodes the image file at path, halved as often as it stays at least size on its shorter
     * side (cover: enough for a cropped thumbnail) or until neither side exceeds size (fit).
     */
    static Bitmap decodeScaled(String path, int size, boolean cover) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds can't be read, outWidth and outHeight are -1, so the loop below never runs
        // and the full decode is tried at sample size 1.
        int shorter = Math.min(options.outWidth, options.outHeight);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Cover trace for a 1080x2340 file at size 256: 1080/2=540 and 1080/4=270 are both at
        // least 256, but 1080/8=135 is not, so the sample size stops at 4. Fit trace at size 1024:
        // 2340 and 1170 both exceed 1024, but 585 does not, so it also stops at 4. Doubling keeps
        // the sample size a power of two.
        while (cover ? shorter / (sampleSize * 2) >= size : longer / sampleSize > size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // A sample size of 4 keeps every fourth pixel in each direction, so the 1080x2340 file
        // decodes to 270x585.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        public ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    public interface ItemClickCallback {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    /**
     * Turns a tap on a grid item into onItemClick and a long press into onItemLongClick, each
     * with the item's adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private final ItemClickCallback callback;
        private final GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ItemClickCallback callback) {
            this.callback = callback;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Looks up the child again at the press point, since the detector reports only
                    // coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Events over empty space are not passed to the detector, so they produce no clicks.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && gestureDetector.onTouchEvent(e)) {
                callback.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never takes the gesture from the RecyclerView, so scrolling and the
            // child views still get every event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
        }
    }
}
