/*
 * Shows the About screen: a version label, links to social pages, the store listing and web pages,
 * and a bottom bar that switches to other screens. onCreateView inflates the layout, reports the
 * screen to Firebase Analytics, wires the bottom bar through bindNavigationClicks and then
 * attaches one click handler per link view. The handlers that open pages or profiles read their
 * target, a URL or account name, from the clicked view's String tag, build an ACTION_VIEW intent
 * and pass it to a(...). Instagram, Twitter, Google+ and rating first try an app-specific intent
 * and fall back to a web URL when that attempt throws, while Facebook checks for the installed app
 * beforehand. Navigation builds a new fragment for the chosen key and hands it to the same
 * l().f().a() chain in every branch.
 */
package com.weldanor.screenshotlite.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class AboutFragment extends Fragment {
    /**
     * Set by onCreateView before bindNavigationClicks runs, which looks up every navigation view
     * through it.
     */
    private View rootView;

    /**
     * Navigation rows; each is paired with the icon of the same screen below, and both get a
     * listener for the same key.
     */
    private LinearLayout cameraLayout;
    private LinearLayout settingsLayout;
    private LinearLayout aboutLayout;
    private LinearLayout galleryLayout;

    private ImageView cameraIcon;
    private ImageView settingsIcon;
    private ImageView aboutIcon;
    private ImageView galleryIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: every findViewById below and in bindNavigationClicks reads rootView.
        rootView = inflater.inflate(R.layout.fragment_about, container, false);// Inflate the layout for this fragment
        // Uses the class's simple name as both the screen name and the screen class.
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(this.l(), this.getClass().getSimpleName(), this.getClass().getSimpleName());

        bindNavigationClicks();

        TextView txtVersionCode = (TextView) rootView.findViewById(R.id.txtVersionCode);
        // The version text comes from this literal rather than from the package info; with an
        // abt_version label L the view shows "L 1.8".
        String appVersion = "1.8";
        txtVersionCode.setText(a(R.string.abt_version) + " " + appVersion);

        // Privacy policy, website, Behance and VIP list all go through openUrl, so each of those
        // views' tags must hold a full URL string.
        TextView txtPrivacyPolicy = (TextView) rootView.findViewById(R.id.privacyPolicy);
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v);
            }
        });

        // Both Instagram icons share openInstagram; their tag is the account name, not a URL.
        ImageView imgInstagramApp = (ImageView) rootView.findViewById(R.id.imgInstagramApp);
        imgInstagramApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagram(v);
            }
        });

        // Both Facebook icons pass their tag, a page URL, to openFacebook, which may wrap it for
        // the Facebook app.
        ImageView imgFacebookSR = (ImageView) rootView.findViewById(R.id.imgFacebookSR);
        imgFacebookSR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebook(v);
            }
        });

        ImageView ratingStar = (ImageView) rootView.findViewById(R.id.ratingStar);
        ratingStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(v);
            }
        });

        ImageView imgShare = (ImageView) rootView.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp(v);
            }
        });

        ImageView imgPortfolio = (ImageView) rootView.findViewById(R.id.imgPortfolio);
        imgPortfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPortfolio(v);
            }
        });

        ImageView imgWebsite = (ImageView) rootView.findViewById(R.id.imgWebsite);
        imgWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v);
            }
        });

        ImageView imgFacebookWeldanor = (ImageView) rootView.findViewById(R.id.imgFacebookWeldanor);
        imgFacebookWeldanor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebook(v);
            }
        });

        ImageView imgInstagramWeldanor = (ImageView) rootView.findViewById(R.id.imgInstagramWeldanor);
        imgInstagramWeldanor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagram(v);
            }
        });

        // Tag is a bare account name that openTwitter puts into both the app URI and the web URL.
        ImageView imgTwitterWeldanor = (ImageView) rootView.findViewById(R.id.imgTwitterWeldanor);
        imgTwitterWeldanor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitter(v);
            }
        });

        ImageView imgBehanceWeldanor = (ImageView) rootView.findViewById(R.id.imgBehanceWeldanor);
        imgBehanceWeldanor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v);
            }
        });


        // Tag is the Google+ name without the leading plus; openGooglePlus adds the "+" and the
        // trailing slash.
        ImageView imgGooglePlusWeldanor = (ImageView) rootView.findViewById(R.id.imgGooglePlusWeldanor);
        imgGooglePlusWeldanor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlus(v);
            }
        });

        // A Button rather than an ImageView, yet handled by openUrl like the other link views, so
        // its tag is a URL too.
        Button imgVipList = (Button) rootView.findViewById(R.id.imgVipList);
        imgVipList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(v);
            }
        });

        return rootView;
    }

    public void rateApp(View v) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=com.weldanor.screenshotlite"));
            a(rateIntent);
        } catch (Exception e) {
            a(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.weldanor.screenshotlite")));
            l().overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
    }

    public void openFacebook(View v) {
        String url = (String) v.getTag();
        Intent intent;
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = l().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        intent = new Intent(Intent.ACTION_VIEW, uri);
        a(intent); // intent is android intent
    }

    /**
     * Sends plain text made of the msg_share_app string, a space and the Play web link, with
     * msg_check_app as subject, through a chooser titled text_share, then applies the push
     * transition.
     */
    public void shareApp(View v) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, m().getString(R.string.msg_share_app) + " " + "http://play.google.com/store/apps/details?id=com.weldanor.screenshotlite");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m().getString(R.string.msg_check_app));
        a(Intent.createChooser(shareIntent, m().getString(R.string.text_share)));
        l().overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    public void openInstagram(View v) {
        String instagramName = (String) v.getTag();

        // check external app intent
        Uri uri = Uri.parse("http://instagram.com/_u/" + instagramName);
        Intent instagramInterIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramInterIntent.setPackage("com.instagram.android");

        try {
            a(instagramInterIntent);
        } catch (ActivityNotFoundException e) {
            a(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + instagramName)));
        }

    }

    public void openTwitter(View v) {
        String twitterName = (String) v.getTag();
        Intent intent;
        try {
            // get the Twitter app if possible
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitterName));
            a(intent);
        } catch (Exception e) {
            // no Twitter app, revert to browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitterName));
            a(intent);
        }
    }

    public void openGooglePlus(View v) {
        String googlePlusName = (String) v.getTag();
        try {
            // Open in the G+ app if it is installed
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://plus.google.com/+" + googlePlusName + "/"));
            intent.setPackage("com.google.android.apps.plus");
            a(intent);
        } catch (Exception e) {
            // G+ App is not installed on the phone, open the G+ URL of that person.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+" + googlePlusName + "/"));
            a(intent);
        }
    }

    public void openPortfolio(View v) {
        Intent portfolioIntent = new Intent(Intent.ACTION_VIEW);
        portfolioIntent.setData(Uri.parse("market://search?q=pub:Weldanor"));
        a(portfolioIntent);
    }

    /**
     * The tag must be a String holding a full URI, since a non-String tag makes the cast throw
     * ClassCastException; nothing here catches a failure from a(...).
     */
    public void openUrl(View v) {
        String url = (String) v.getTag();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        a(intent); // intent is android intent
    }

    /**
     * Looks up the four navigation rows and icons in rootView and gives each row and its matching
     * icon a listener with the same key; the About entries rebuild this same screen.
     */
    private void bindNavigationClicks() {
        cameraLayout = (LinearLayout) rootView.findViewById(R.id.llCamera);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.llSettings);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.llAbout);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.llGallery);

        cameraIcon = (ImageView) rootView.findViewById(R.id.imgCamera);
        settingsIcon = (ImageView) rootView.findViewById(R.id.imgSettings);
        aboutIcon = (ImageView) rootView.findViewById(R.id.imgAbout);
        galleryIcon = (ImageView) rootView.findViewById(R.id.imgGallery);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("CAMERA");
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("CAMERA");
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("SETTINGS");
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("SETTINGS");
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("GALLERY");
            }
        });

        galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("GALLERY");
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("ABOUT");
            }
        });

        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment.this.navigateTo("ABOUT");
            }
        });
    }

    /**
     * Every branch creates a fresh fragment and runs the same l().f().a() chain with
     * MainActivity.TAG and fragment_container; only the class differs. CAMERA and any unknown key
     * both yield DashboardFragment, and ABOUT yields a new AboutFragment even when this one is
     * showing.
     */
    private void navigateTo(String navTo) {
        Fragment fragment;
        switch (navTo) {
            case "CAMERA":
                fragment = new DashboardFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            case "SETTINGS":
                fragment = new SettingsFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            case "GALLERY":
                fragment = new GalleryFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            case "ABOUT":
                fragment = new AboutFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
            default:
                fragment = new DashboardFragment();
                this.l().f().a().a(MainActivity.TAG).b(R.id.fragment_container, fragment).b();
                break;
        }
    }
}
