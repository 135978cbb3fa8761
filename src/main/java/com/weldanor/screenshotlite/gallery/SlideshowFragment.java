/*
 * Reads the image list and the start index from a Bundle under "images" and "position", builds a
 * black vertical layout in code, and shows the entry at that index. position is the one piece of
 * state the buttons share: "<" and ">" move it through showImage, which alone updates the name,
 * date and image together, and "Edit" reads it to pick the path. Images are decoded through
 * ImageAdapter.decodeScaled in fit mode, halved until the longer side is at most 1024 px. The
 * editor gets a new ImageEditorFragment carrying only the shown path.
 */
package com.weldanor.screenshotlite.gallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.h;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.fragment.ImageEditorFragment;

import java.util.ArrayList;

/**
 * Full-screen dialog showing one image of the gallery's list with its name and date; the
 * buttons page through the list or open the shown image in the editor.
 */
public class SlideshowFragment extends h {
    private static final int MAX_IMAGE_SIZE = 1024;

    private ArrayList<ImageItem> images;
    private int position;
    private ImageView imageView;
    private TextView nameText;
    private TextView dateText;

    public static SlideshowFragment newInstance() {
        return new SlideshowFragment();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        images = (ArrayList<ImageItem>) i().getSerializable("images");
        position = i().getInt("position");

        Context context = k();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(18);
        nameText.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(nameText);

        dateText = new TextView(context);
        dateText.setTextColor(Color.WHITE);
        dateText.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(dateText);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Height 0 with weight 1 gives the image all the vertical space that the two texts and the
        // button row leave.
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button previous = addButton(buttons, "<");
        Button edit = addButton(buttons, "Edit");
        Button next = addButton(buttons, ">");
        root.addView(buttons);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No wrap-around: at index 0 this does nothing, and with a one-image list both
                // arrows do nothing.
                if (position > 0) {
                    showImage(position - 1);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < images.size() - 1) {
                    showImage(position + 1);
                }
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(images.get(position).getPath());
            }
        });

        showImage(position);
        return root;
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(k());
        button.setText(text);
        // Width 0 and weight 1 on each of the three buttons split the row into equal thirds.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void showImage(int newPosition) {
        position = newPosition;
        // The index must lie within the list; the arrow handlers keep it there, and the starting
        // value is used as the bundle gives it.
        ImageItem item = images.get(position);
        nameText.setText(item.getBucketName());
        dateText.setText(item.getDate());
        // Example: a 1080x2340 file is sampled by 4 and decoded to 270x585, which FIT_CENTER then
        // scales to the view.
        imageView.setImageBitmap(ImageAdapter.decodeScaled(item.getPath(), MAX_IMAGE_SIZE, false));
    }

    private void openEditor(String path) {
        ImageEditorFragment fragment = new ImageEditorFragment();
        Bundle bundle = new Bundle();
        // Only the path goes to the editor, under the key imagePath; the list and the position
        // stay here.
        bundle.putString("imagePath", path);
        fragment.g(bundle);
        l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
        b();
    }
}
