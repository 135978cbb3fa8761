/*
 * Shows the result screen after an edited image is saved: it displays the image named in the
 * arguments, lets the user share it, and offers a credits button plus a bottom menu that brings in
 * other fragments. onCreateView inflates the layout, reports the screen, wires the menu, may show
 * the interstitial held statically by ImageEditorFragment, then finds the buttons and reads the
 * arguments. The credits button's picture and target change each time the view is built, driven by
 * the static creditsMode counter that every instance shares. Every menu tap ends in showSection,
 * which hands a new fragment and R.id.fragment_container to one shared transaction chain.
 */
package com.weldanor.screenshotlite.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class FinishFragment extends Fragment {
    private ImageView imageView, shareButton, creditsButton, galleryButton;
    private View rootView;
    /**
     * Static, so every instance shares it for the life of the process. cycleCreditsButton reads it
     * and moves it 1 to 2 to 3 and back to 1, so successive finish screens rotate through the
     * rate, Instagram and Facebook buttons.
     */
    public static int creditsMode = 1;
    private LinearLayout cameraLayout, settingsLayout, aboutLayout, galleryLayout;
    private ImageView cameraIcon, settingsIcon, aboutIcon, galleryIcon;

    public FinishFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_editing_finish, container, false);

        //Setup Firebase Analytics
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(this.l(), this.getClass().getSimpleName(),
                this.getClass().getSimpleName());

        //bind menu navigation
        bindNavigation();

        //show the interstitial ad if ads are enabled and one is loaded
        if (AdsSettingsManager.displayAds && ImageEditorFragment.interstitialAd != null && ImageEditorFragment.interstitialAd.isLoaded()) {
            ImageEditorFragment.interstitialAd.show();
        }
        // These lookups must come before cycleCreditsButton and the argument block, because both
        // set listeners on the buttons found here.
        imageView = (ImageView) rootView.findViewById(R.id.finishedImageView);
        shareButton = (ImageView) rootView.findViewById(R.id.btnShare);
        creditsButton = (ImageView) rootView.findViewById(R.id.btnCredits);
        galleryButton = (ImageView) rootView.findViewById(R.id.btnGallery);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new GalleryFragment();
                // Same chain that showSection uses for GALLERY, so this button and the menu's
                // gallery entry lead to the same screen.
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
            }
        });

        // Runs once per view creation, so each new finish screen moves creditsMode on by one step.
        cycleCreditsButton();
        try {
            String secureCode = i().getString("secureCode");
            // A null value makes the equals call below throw; the catch logs it and the view is
            // still returned with no image and no share listener.
            assert secureCode != null;
            // Only this marker turns on the preview and sharing; any other value leaves the image
            // empty and the share button without a listener.
            if (secureCode.equals("SS_EDITED_IMAGE")) {
                // Final so the share listener below can capture it.
                final Uri imagePath = (Uri) i().getParcelable("imagePath");
                imageView.setImageURI(imagePath);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
                        shareIntent.setType("image/*");
                        a(Intent.createChooser(shareIntent, m().getString(R.string.text_share_image)));
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in reading the arguments, loading the image or wiring the button ends
            // here under the SS_FE log tag.
            Log.d("SS_FE", e.getMessage());
        }
        return rootView;
    }

    /**
     * Picks the button from the current creditsMode, then advances the counter. Trace: 1 shows
     * rate and stores 2; 2 shows Instagram and stores 3; 3 or any other value shows Facebook and
     * stores 1.
     */
    private void cycleCreditsButton() {
        if (creditsMode == 1) {
            creditsMode = 2;
            creditsButton.setBackgroundResource(R.drawable.ic_button_rate_us);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from starting this market-scheme intent sends control to
                        // the web fallback below.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.weldanor.screenshotlite"));
                        a(intent);
                    } catch (Exception e) {
                        // Runs when the market scheme cannot be opened: the same listing on the web.
                        a(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.weldanor.screenshotlite")));
                        // Only the web fallback path applies the push_in and push_out transition.
                        l().overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    }
                }
            });
        } else if (creditsMode == 2) {
            creditsMode = 3;
            creditsButton.setBackgroundResource(R.drawable.ic_button_insta);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile address with the _u/ segment is pinned by setPackage to the
                    // Instagram app package; when no activity there can take it, the catch opens
                    // the address without _u/ and with no package set, so any app that views web
                    // addresses can handle it.
                    Uri uri = Uri.parse(
                            new StringBuilder("http://instagram.com/")
                                    .append("_u/")
                                    .append("examplestudio")
                                    .toString());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.setPackage("com.instagram.android");
                    try {
                        a(i);
                    } catch (ActivityNotFoundException e) {
                        a(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                new StringBuilder("http://instagram.com/")
                                        .append("examplestudio")
                                        .toString())));
                    }
                }
            });
        } else {
            creditsMode = 1;
            creditsButton.setBackgroundResource(R.drawable.ic_button_facebook);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.facebook.com/ExampleStudio/");
                    try {
                        ApplicationInfo ai = k().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                        if (ai.enabled) {
                            uri = Uri.parse(
                                    new StringBuilder("fb://facewebmodal/f?href=")
                                            .append("https://www.facebook.com/ExampleStudio/").toString());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Facebook app not installed, keep the web address
                    }
                    a(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
        }
    }

    /**
     * Gives each of the four menu entries two click targets, its layout and its icon, both calling
     * showSection with the same key, so tapping either part of an entry behaves the same.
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
     * Maps a menu key to a freshly made fragment and passes it with R.id.fragment_container and
     * MainActivity.TAG through the shared transaction chain; CAMERA and any unknown key both give
     * DashboardFragment.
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
            // bindNavigation passes only the four keys above; any other key falls back to the
            // dashboard like CAMERA.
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
