/*
 * Lists the device's images, newest first, in a two-column grid and passes the tapped one to a
 * slideshow. onCreateView inflates the layout, reports the screen, wires the same bottom menu as
 * the other screens, builds the grid around the images list and only then calls loadImages to fill
 * it. loadImages queries the media store only after checkPermission confirms storage access;
 * otherwise checkPermission shows a snackbar pointing to WelcomeActivity and the grid stays empty.
 * The images list is given to the adapter, filled by the loader and put into the slideshow bundle
 * on a tap.
 */
package com.weldanor.screenshotlite.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.a.s;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ag;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.WelcomeActivity;
import com.weldanor.screenshotlite.gallery.ImageAdapter;
import com.weldanor.screenshotlite.gallery.ImageItem;
import com.weldanor.screenshotlite.gallery.SlideshowFragment;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GalleryFragment extends Fragment {
    /**
     * Filled by loadImages and put into the slideshow bundle on a tap; ArrayList itself is
     * Serializable, which putSerializable needs.
     */
    private ArrayList<ImageItem> images;
    private ImageAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout cameraLayout, settingsLayout, aboutLayout, galleryLayout;
    private ImageView cameraIcon, settingsIcon, aboutIcon, galleryIcon;

    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        //Setup Firebase Analytics
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(this.l(), this.getClass().getSimpleName(),
                this.getClass().getSimpleName());

        //bind menu navigation
        bindNavigation();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Created empty before the adapter and filled only by loadImages at the end of
        // onCreateView.
        images = new ArrayList<>();
        adapter = new ImageAdapter(k(), images);
        // Two columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(k(),2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new ag());
        recyclerView.setAdapter(adapter);

        // The listener from ImageAdapter reports taps and long presses as positions through the
        // callback below.
        recyclerView.a(new ImageAdapter.RecyclerItemClickListener(k(), recyclerView, new ImageAdapter.ItemClickCallback() {

            @Override
            public void onItemClick(View v, int position) {

                // The bundle carries the whole list under "images" and the tapped index under
                // "position", so the index refers to this same list.
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                // A new transaction is passed to the slideshow fragment together with the tag
                // "slideshow"; nothing is committed in this method.
                s ft = l().f().a();
                SlideshowFragment newFragment = SlideshowFragment.newInstance();
                newFragment.g(bundle);
                newFragment.a(ft, "slideshow");

            }
            // Long presses are accepted but do nothing.
            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
        loadImages();
        return rootView;
    }
    /**
     * Rebuilds images from the media store. Without storage permission nothing happens; with it
     * the list is cleared first, so a second call does not duplicate entries, then refilled from a
     * query sorted by date_added descending, newest first.
     */
    private void loadImages()
    {
        final Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if(checkPermission())
        {
            images.clear();
            final String[] columns = { android.provider.MediaStore.Images.Media.DATA, android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, android.provider.MediaStore.Images.Media.DISPLAY_NAME, android.provider.MediaStore.Images.Media.DATE_ADDED };

            // Null selection and arguments return every image row in external storage.
            final Cursor cursor = k().getContentResolver().query(uri, columns,
                    null,
                    null, "date_added DESC");

            // getColumnIndexOrThrow throws IllegalArgumentException when a requested column is
            // absent instead of returning -1.
            final int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int column_index_file_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            final int column_index_date_added = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATE_ADDED);

            while (cursor.moveToNext()) {

                // The English locale fixes month names regardless of device language; a row whose
                // DATE_ADDED is missing or not a number keeps the empty string set on the next
                // line.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
                String date = "";
                try {
                    // DATE_ADDED is stored in seconds
                    date = sdf.format(new Date(Long.parseLong(cursor.getString(column_index_date_added)) * 1000L));
                } catch (Exception e) {
                    // leave the date empty if it can't be parsed
                }
                // The DATA column gives the file path stored on the item.
                final String absolutePathOfImage = cursor.getString(column_index_data);
                ImageItem item = new ImageItem();
                // The file name from DISPLAY_NAME is what goes in through setBucketName.
                item.setBucketName(cursor.getString(column_index_file_name));
                item.setPath(absolutePathOfImage);
                item.setDate(date);
                images.add(item);

            }
            // Closed once every row is read; the items already hold their own strings.
            cursor.close();

            // An empty result leaves the grid blank, so an indefinite snackbar with the no-images
            // message stays until dismissed or replaced.
            if (images.size() <= 0) {
                final Snackbar snackbar = Snackbar.make(this.rootView.findViewById(R.id.snakebartoast), a(R.string.msg_no_images), Snackbar.LENGTH_INDEFINITE);
                final View snackbar_view = snackbar.getView();
                snackbar_view.setBackgroundColor(ContextCompat.getColor(this.k(), R.color.colorActive));
                snackbar.a(a(R.string.text_dismiss), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.c();
                    }
                });
                snackbar.e(ContextCompat.getColor(this.k(), R.color.colorPrimaryDark));

                // Found by the library's snackbar_text id so its colour can follow the app
                // palette.
                TextView snackbar_text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                snackbar_text.setTextColor(ContextCompat.getColor(this.k(), R.color.colorPrimary));

                snackbar.b();
            }

        }


    }

    /**
     * Returns true right away below Android 6.0, where storage permissions are granted at install.
     * From 6.0 both READ and WRITE external storage must already be granted; if either is missing
     * it returns false and shows an indefinite snackbar whose permit action builds an intent for
     * WelcomeActivity, with no permission request made here.
     */
    private boolean checkPermission() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A denied WRITE alone fails the check, even though loading only reads.
            if ((l().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED
                    &&
                    (l().checkSelfPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {

                //------snakbar-------
                final Snackbar snackbar = Snackbar.make(this.rootView.findViewById(R.id.snakebartoast), a(R.string.msg_welcome_permission_images), Snackbar.LENGTH_INDEFINITE);
                final View snackbar_view = snackbar.getView();
                snackbar_view.setBackgroundColor(ContextCompat.getColor(this.k(), R.color.colorActive));

                snackbar.a(a(R.string.text_permit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(l(), WelcomeActivity.class);
                        a(i);
                        snackbar.c();
                    }
                });
                snackbar.e(ContextCompat.getColor(this.k(), R.color.colorPrimaryDark));
                TextView snackbar_text = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
                snackbar_text.setTextColor(ContextCompat.getColor(this.k(), R.color.colorPrimary));
                snackbar.b();
            }
        } else {
            granted = true;
        }
        return granted;
    }
    /**
     * Same menu wiring as on the finish screen: the layout and icon of each entry share one key
     * for showSection.
     */
    private void bindNavigation() {

        cameraLayout = (LinearLayout) rootView.findViewById(R.id.llCamera);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.llSettings);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.llAbout);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.llGallery);

        cameraIcon= (ImageView) rootView.findViewById(R.id.imgCamera);
        settingsIcon= (ImageView) rootView.findViewById(R.id.imgSettings);
        aboutIcon= (ImageView) rootView.findViewById(R.id.imgAbout);
        galleryIcon = (ImageView) rootView.findViewById(R.id.imgGallery);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("CAMERA");
            }
        });
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("CAMERA");
            }
        });
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("SETTINGS");
            }
        });
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("SETTINGS");
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("GALLERY");
            }
        });
        galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("GALLERY");
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("ABOUT");
            }
        });
        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSection("ABOUT");
            }
        });
    }
    /**
     * CAMERA and unknown keys lead to DashboardFragment; GALLERY creates a fresh GalleryFragment
     * with its own empty list even when tapped from this screen.
     */
    private void showSection(String section){

        switch(section){
            case "CAMERA":
                Fragment fragment = new DashboardFragment();
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
                break;
            case "SETTINGS":
                fragment = new SettingsFragment();
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
                break;
            case "ABOUT":
                fragment = new AboutFragment();
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
                break;
            case "GALLERY":
                fragment = new GalleryFragment();
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
                break;
            // Only the four keys above come from bindNavigation; anything else falls back to the
            // dashboard.
            default:
                fragment = new DashboardFragment();
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
                break;
        }
    }
}
