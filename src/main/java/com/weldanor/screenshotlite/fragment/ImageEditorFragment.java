/*
 * Runs an editor screen for one image file. The file is decoded into originalBitmap and shown, and
 * the user can open a crop, scribble, text or sticker panel, each seeded from currentBitmap.
 * Finishing a panel replaces currentBitmap with that panel's output and returns to the main panel
 * through applyEditedBitmap, which also sets hasUnsavedEdits. Reset restores originalBitmap and
 * clears the flag. Panels switch by visibility alone: every top bar, bottom bar, sub bar and image
 * layout is hidden before one set is shown. Done writes currentBitmap to a new file when edits
 * exist, then opens FinishFragment with the resulting URI.
 */
package com.weldanor.screenshotlite.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;
import com.rm.freedrawview.FreeDrawView;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The two bitmap fields carry the editing state between panels. originalBitmap is fixed once
 * loading finishes. currentBitmap is the running result that every panel loads on opening and
 * every finish step replaces. Views are looked up once in onCreateView and cached in fields, so no
 * handler works before that method has run.
 */
public class ImageEditorFragment extends Fragment {

	// ADS
    public static InterstitialAd interstitialAd;
	// LOG TAG
	private static String logTag = "SS_EDIT";
	// HIDE SHOW OPTION BAR
	private View rootView;
	/**
	 * One top bar per panel. hideTopBars sets all five to GONE before a show method makes the
	 * chosen panel's bar visible, so at most one is on screen after a switch.
	 */
	private LinearLayout mainTopBar, cropTopBar, scribbleTopBar, textTopBar, stickersTopBar;
	/**
	 * The bottom bars mirror the top bars one to one. Each show method starts slideDownAnimation
	 * on its bottom bar just before making it visible.
	 */
	private LinearLayout mainBottomBar, cropBottomBar, scribbleBottomBar, textBottomBar, stickersBottomBar;
	/**
	 * The first five layouts hold the canvases of the main, crop, scribble, text and sticker
	 * panels. The other seven are sub bars toggled inside a panel; hideSubBars sets all seven to
	 * GONE at once, mainBar and helpBar included.
	 */
	private LinearLayout mainImageLayout,cropImageLayout,scribbleImageLayout,
			textImageLayout, stickersImageLayout, mainBar, cropRatioBar,
			scribbleColorBar, scribbleBrushSizeBar, scribbleBrushOpacityBar,
			textColorBar, helpBar;
	/**
	 * Loaded once in onCreateView and reused by every bar that slides in. The same Animation
	 * object is started on whichever bar is being shown.
	 */
	private Animation slideDownAnimation;
	// IMAGE URI FOR EDITING
	private Uri imageUri;
	/**
	 * After loading, both fields point at the same decoded bitmap object; only reassigning
	 * currentBitmap separates them. originalBitmap is never reassigned, so reset and a null crop
	 * or scribble result can fall back to it. Both stay null if the file cannot be read or
	 * decoded.
	 */
	private Bitmap originalBitmap, currentBitmap;
    // MAIN IMAGE
	private ImageView mainImageView;
    // SETTINGS MANAGER
    private AdsSettingsManager settingsHelper;
	//CROP
	private CropImageView cropImageView;
	//SCRIBBLE
	private ImageView scribbleColorView;
	/**
	 * Scroll views around the drawing canvas. fitImageToView sets their padding and background
	 * colour according to how the bitmap compares with the main image layout.
	 */
	private ScrollView scribbleVerticalScroll;
	/**
	 * Drawing surface that gets a bitmap as its view background when the scribble panel opens.
	 * Brush colour, alpha and width are set on it by the swatches and sliders.
	 */
	private FreeDrawView scribbleCanvas;
	private HorizontalScrollView scribbleHorizontalScroll;
	/**
	 * The alpha slider's progress is used directly as paint alpha. The thickness slider maps
	 * progress p to a paint width of 15 + 2p pixels.
	 */
	private SeekBar alphaSlider, thicknessSlider;
	//TEXT
	private HorizontalScrollView textHorizontalScroll;
	/**
	 * Scroll views around the text canvas. The text canvas's touch listener stops them from taking
	 * drags meant for the text stickers.
	 */
	private ScrollView textVerticalScroll;
	/**
	 * textColorView is assigned when the text colour bar is opened, and it is the swatch that
	 * onTextColorSelected tints. textPlaceholder shows currentBitmap beneath the text stickers.
	 */
	private ImageView textColorView, textPlaceholder;
	/**
	 * Colour handed to each new text sticker. It starts as scribbleWhite and is read only when a
	 * sticker is added, so changing it later leaves stickers already placed alone.
	 */
	private int textColor;
	/**
	 * Holds the text from the most recent confirmed add-text dialog. It is overwritten on each
	 * confirm.
	 */
	private String textInput = "";
	/**
	 * Canvas that collects text stickers. onFinishTextClick assigns the Bitmap returned by its g()
	 * to currentBitmap.
	 */
	private StickerView textStickerCanvas;
	//STICKERS
	private HorizontalScrollView stickerHorizontalScroll;
	/**
	 * Scroll views around the sticker canvas. As on the text panel, the canvas's touch listener
	 * keeps them from intercepting drags.
	 */
	private ScrollView stickerVerticalScroll;
	/**
	 * Canvas that collects drawable stickers. loadSticker passes each new sticker to it, and
	 * onFinishStickerClick takes the Bitmap from its g() as currentBitmap.
	 */
	private StickerView stickerCanvas;
	/**
	 * Shows currentBitmap beneath the sticker canvas. applyStickerPlaceholder refreshes it each
	 * time the sticker panel opens.
	 */
	private ImageView stickerPlaceholder;

	//EDITED IMAGE
	private boolean hasUnsavedEdits = false;


	/**
	 * Builds the editor in one pass. Listeners are bound before the view fields are looked up.
	 * That order works because the handlers read those fields only when a click arrives, after
	 * this method has returned. setImageLayouts must follow findImageLayouts, or it would receive
	 * null layouts. Each init method finds its own views, so none depends on the find methods.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_editing, container, false);

		// Set analytics screen name
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(
                l(),
                getClass().getSimpleName(),
                getClass().getSimpleName());

		// SETTINGS MANAGER
        settingsHelper = new AdsSettingsManager(k(), l());

		// ADS
        if(AdsSettingsManager.displayAds) {
            // Ad setup happens only when AdsSettingsManager.displayAds is true. Otherwise the
            // static interstitialAd keeps whatever value it already held.
            MobileAds.initialize(k(),
                    "ca-app-pub-0000000000000000~0000000000");

            // INITIALIZE INTERSTITIAL AD
            interstitialAd = new InterstitialAd(k());
            // The ad unit id comes from a string resource and must be set before loadAd is called.
            interstitialAd.setAdUnitId(a(R.string.ad_unit_interstitial));

            // IF NO AD IS LOADED THEN LOAD IT
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                // The request is built with the default AdRequest.Builder. A newly created
                // InterstitialAd is neither loading nor loaded, so this branch runs whenever ads
                // are on.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }

        // ANIMATIONS
		slideDownAnimation = AnimationUtils.loadAnimation(k(),
				R.anim.animate_down);
		// BIND EVENT LISTENERS
		bindClickListeners();
		// INITIALIZE LAYOUT VIEWS VARIABLES
		findTopBars();
		findBottomBars();
		findSubBars();
		findImageLayouts();
		//LOAD IMAGE
		loadImage();
		// INITIALIZE COMPONENTS DATA AND VALUES
		initCropView();
		// None of the init methods reads currentBitmap. The bitmap reaches each tool only when its
		// panel is opened through onToolTabClick.
		initScribbleView();
		initTextView();
		initStickerView();
        // Hands the five panel image layouts to settingsHelper once they have been found.
        settingsHelper.setImageLayouts(mainImageLayout,
				cropImageLayout,
				scribbleImageLayout,
				textImageLayout,
				stickersImageLayout);
		// RETURN VIEW
		return rootView;

	}

	/**
	 * Every binding follows one pattern: find a view by id, then forward the click and the clicked
	 * view to a handler. Several buttons can therefore share one handler and be told apart by
	 * their tag. All the ids must exist in fragment_editing, because each listener is set on the
	 * found view without a null check.
	 */
	private void bindClickListeners() {

		LinearLayout cropView      = (LinearLayout) rootView.findViewById(R.id.cropView);
		LinearLayout scribbleView  = (LinearLayout) rootView.findViewById(R.id.scribbleView);
		LinearLayout textView      = (LinearLayout) rootView.findViewById(R.id.textView);
		LinearLayout shapeView     = (LinearLayout) rootView.findViewById(R.id.shapeView);

		// The four tab views share onToolTabClick, which picks the panel from the clicked view's
		// tag, not from which listener fired.
		cropView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onToolTabClick(view);
			}
		});

		scribbleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onToolTabClick(view);
			}
		});

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onToolTabClick(view);
			}
		});

		shapeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onToolTabClick(view);
			}
		});

		// Crop controls act on cropImageView only. currentBitmap does not change until the crop is
		// finished.
		ImageView imgCropRatioBar  = (ImageView) rootView.findViewById(R.id.imgCropRatioBar);
		ImageView imgFlipHorizontally   = (ImageView) rootView.findViewById(R.id.imgFlipHorizontally);
		ImageView imgFlipVertically    = (ImageView) rootView.findViewById(R.id.imgFlipVertically);
		ImageView imgRotateRight   = (ImageView) rootView.findViewById(R.id.imgRotateRight);
		ImageView imgRotateLeft    = (ImageView) rootView.findViewById(R.id.imgRotateLeft);

		imgCropRatioBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCropRatioBarClick(view);
			}
		});

		imgFlipHorizontally.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFlipHorizontalClick(view);
			}
		});

		imgFlipVertically.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFlipVerticalClick(view);
			}
		});

		imgRotateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRotateRightClick(view);
			}
		});
		imgRotateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRotateLeftClick(view);
			}
		});

		//SCRIBBLE CLICKS
		ImageView imgScribbleDefaultColor  = (ImageView) rootView.findViewById(R.id.scribbleDefaultColor);
		ImageView imgScribbleBrushSizeBar  = (ImageView) rootView.findViewById(R.id.imgScribbleBrushSizeBar);
		ImageView imgScribbleBrushOpacityBar   = (ImageView) rootView.findViewById(R.id.imgScribbleBrushOpacityBar);
		ImageView imgScribbleUndo  = (ImageView) rootView.findViewById(R.id.imgScribbleUndo);
		ImageView imgScribbleRedo   = (ImageView) rootView.findViewById(R.id.imgScribbleRedo);

		// The swatch button opens the colour bar, the two bar buttons open their sliders, and undo
		// and redo forward straight to scribbleCanvas.
		imgScribbleDefaultColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorBarClick(view);
			}
		});

		imgScribbleBrushSizeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBrushSizeBarClick(view);
			}
		});

		imgScribbleBrushOpacityBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBrushOpacityBarClick(view);
			}
		});

		imgScribbleUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleUndoClick(view);
			}
		});
		imgScribbleRedo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleRedoClick(view);
			}
		});

		//TEXT CLICKS
		ImageView imgTextDefaultColor  = (ImageView) rootView.findViewById(R.id.textDefaultColor);
		ImageView imgTextAdd  = (ImageView) rootView.findViewById(R.id.imgTextAdd);

		// The swatch opens the text colour bar. The add button opens the text dialog that creates
		// a sticker.
		imgTextDefaultColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorBarClick(view);
			}
		});

		imgTextAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAddTextClick(view);
			}
		});

		//STICKER CLICKS
		ImageView imgLoadSticker1  = (ImageView) rootView.findViewById(R.id.imgLoadSticker1);
		ImageView imgLoadSticker2  = (ImageView) rootView.findViewById(R.id.imgLoadSticker2);
		ImageView imgLoadSticker3  = (ImageView) rootView.findViewById(R.id.imgLoadSticker3);
		ImageView imgLoadSticker4  = (ImageView) rootView.findViewById(R.id.imgLoadSticker4);
		ImageView imgLoadSticker5  = (ImageView) rootView.findViewById(R.id.imgLoadSticker5);
		ImageView imgLoadSticker6  = (ImageView) rootView.findViewById(R.id.imgLoadSticker6);
		ImageView imgLoadSticker7  = (ImageView) rootView.findViewById(R.id.imgLoadSticker7);
		ImageView imgLoadSticker8  = (ImageView) rootView.findViewById(R.id.imgLoadSticker8);
		ImageView imgLoadSticker9  = (ImageView) rootView.findViewById(R.id.imgLoadSticker9);
		ImageView imgLoadSticker10  = (ImageView) rootView.findViewById(R.id.imgLoadSticker10);
		ImageView imgLoadSticker11  = (ImageView) rootView.findViewById(R.id.imgLoadSticker11);
		ImageView imgLoadSticker12  = (ImageView) rootView.findViewById(R.id.imgLoadSticker12);
		ImageView imgLoadSticker13  = (ImageView) rootView.findViewById(R.id.imgLoadSticker13);
		ImageView imgLoadSticker14  = (ImageView) rootView.findViewById(R.id.imgLoadSticker14);
		ImageView imgLoadSticker15  = (ImageView) rootView.findViewById(R.id.imgLoadSticker15);
		ImageView imgLoadSticker16  = (ImageView) rootView.findViewById(R.id.imgLoadSticker16);
		ImageView imgLoadSticker17  = (ImageView) rootView.findViewById(R.id.imgLoadSticker17);
		ImageView imgLoadSticker18  = (ImageView) rootView.findViewById(R.id.imgLoadSticker18);

		// The eighteen sticker buttons all forward to loadSticker, which chooses the drawable from
		// the view's tag.
		imgLoadSticker1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		imgLoadSticker18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadSticker(view);
			}
		});

		//CROP RATIO CLICKS

		ImageView imgRatioCustom  = (ImageView) rootView.findViewById(R.id.imgRatioCustom);
		ImageView imgRatio1By1  = (ImageView) rootView.findViewById(R.id.imgRation1By1);
		ImageView imgRatio16By9  = (ImageView) rootView.findViewById(R.id.imgRation16By9);
		ImageView imgRatio9By16   = (ImageView) rootView.findViewById(R.id.imgRatio9By16);
		ImageView imgRatio4By3  = (ImageView) rootView.findViewById(R.id.imgRatio4By3);
		ImageView imgRatio3By4 = (ImageView) rootView.findViewById(R.id.imgRatio3By4);

		// Custom turns the fixed aspect ratio off. The five presets each pass a width and height
		// pair to the crop view.
		imgRatioCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCustomRatioClick(view);
			}
		});

		imgRatio1By1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRatio1By1Click(view);
			}
		});

		imgRatio16By9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRatio16By9Click(view);
			}
		});

		imgRatio9By16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRatio9By16Click(view);
			}
		});

		imgRatio4By3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRatio4By3Click(view);
			}
		});
		imgRatio3By4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRatio3By4Click(view);
			}
		});


		//COLOR BAR CLICKS

		ImageView imgColor1  = (ImageView) rootView.findViewById(R.id.imgColor1);
		ImageView imgColor2  = (ImageView) rootView.findViewById(R.id.imgColor2);
		ImageView imgColor3  = (ImageView) rootView.findViewById(R.id.imgColor3);
		ImageView imgColor4  = (ImageView) rootView.findViewById(R.id.imgColor4);
		ImageView imgColor5  = (ImageView) rootView.findViewById(R.id.imgColor5);
		ImageView imgColor6  = (ImageView) rootView.findViewById(R.id.imgColor6);
		ImageView imgColor7  = (ImageView) rootView.findViewById(R.id.imgColor7);
		ImageView imgColor8  = (ImageView) rootView.findViewById(R.id.imgColor8);
		ImageView imgColor9  = (ImageView) rootView.findViewById(R.id.imgColor9);
		ImageView imgColor10  = (ImageView) rootView.findViewById(R.id.imgColor10);
		ImageView imgColor11  = (ImageView) rootView.findViewById(R.id.imgColor11);
		ImageView imgColor12  = (ImageView) rootView.findViewById(R.id.imgColor12);
		ImageView imgColor13  = (ImageView) rootView.findViewById(R.id.imgColor13);
		ImageView imgColor14  = (ImageView) rootView.findViewById(R.id.imgColor14);
		ImageView imgColor15  = (ImageView) rootView.findViewById(R.id.imgColor15);
		ImageView imgColor16  = (ImageView) rootView.findViewById(R.id.imgColor16);
		ImageView imgColor17  = (ImageView) rootView.findViewById(R.id.imgColor17);
		ImageView imgColor18  = (ImageView) rootView.findViewById(R.id.imgColor18);
		ImageView imgColor19  = (ImageView) rootView.findViewById(R.id.imgColor19);
		ImageView imgColor20  = (ImageView) rootView.findViewById(R.id.imgColor20);

		// The twenty scribble colour swatches share onScribbleColorSelected, which reads the
		// colour name from the tag.
		imgColor1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor19.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		imgColor20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onScribbleColorSelected(view);
			}
		});

		ImageView imgTextColorSelect1  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect1);
		ImageView imgTextColorSelect2  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect2);
		ImageView imgTextColorSelect3  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect3);
		ImageView imgTextColorSelect4  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect4);
		ImageView imgTextColorSelect5  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect5);
		ImageView imgTextColorSelect6  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect6);
		ImageView imgTextColorSelect7  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect7);
		ImageView imgTextColorSelect8  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect8);
		ImageView imgTextColorSelect9  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect9);
		ImageView imgTextColorSelect10  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect10);
		ImageView imgTextColorSelect11  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect11);
		ImageView imgTextColorSelect12  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect12);
		ImageView imgTextColorSelect13  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect13);
		ImageView imgTextColorSelect14  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect14);
		ImageView imgTextColorSelect15  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect15);
		ImageView imgTextColorSelect16  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect16);
		ImageView imgTextColorSelect17  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect17);
		ImageView imgTextColorSelect18  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect18);
		ImageView imgTextColorSelect19  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect19);
		ImageView imgTextColorSelect20  = (ImageView) rootView.findViewById(R.id.imgTextColorSelect20);

		// The text colour swatches mirror the scribble ones but feed onTextColorSelected, which
		// changes only textColor and its swatch.
		imgTextColorSelect1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect19.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});

		imgTextColorSelect20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTextColorSelected(view);
			}
		});


		//HELP BAR CLICKS

		ImageView imgBackToGallery  = (ImageView) rootView.findViewById(R.id.imgBackToGallery);
		ImageView imgRestImage  = (ImageView) rootView.findViewById(R.id.imgRestMainImage);
		ImageView imgFinishEditingClick   = (ImageView) rootView.findViewById(R.id.imgFinishEditingClick);

		// Help bar actions: leave for the gallery without saving, reset to the original, or finish
		// through onDoneClick.
		imgBackToGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackToGalleryClick(view);
			}
		});

		imgRestImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onResetImageClick(view);
			}
		});

		imgFinishEditingClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onDoneClick(view);
			}
		});


		//CROP EDIT CLICKS
		ImageView imgMainTopBackClick  = (ImageView) rootView.findViewById(R.id.imgMainTopBackClick);
		ImageView imgFinishCroppedImage  = (ImageView) rootView.findViewById(R.id.imgFinishCroppedImage);


		// Each panel's back button goes to onMainBackClick, which changes only visibility.
		// Anything drawn or placed on that panel's canvas remains until a reset or Done.
		imgMainTopBackClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainBackClick(view);
			}
		});

		imgFinishCroppedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Applies the crop window's result as the new currentBitmap.
				onFinishCropClick(view);
			}
		});


		//SCRIBBLE CLICKS
		ImageView imgMainTopBackClick2  = (ImageView) rootView.findViewById(R.id.imgMainTopBackClick2);
		ImageView imgScribbleResetClick  = (ImageView) rootView.findViewById(R.id.imgScribbleResetClick);
		ImageView imgFinishScribbledImage   = (ImageView) rootView.findViewById(R.id.imgFinishScribbledImage);

		imgMainTopBackClick2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainBackClick(view);
			}
		});

		imgScribbleResetClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears strokes only. currentBitmap is untouched.
				onScribbleResetClick(view);
			}
		});

		imgFinishScribbledImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Takes the drawing's output as the new currentBitmap.
				onScribbleDoneClick(view);
			}
		});


		//TEXT CLICKS
		ImageView imgMainTopBackClick3  = (ImageView) rootView.findViewById(R.id.imgMainTopBackClick3);
		ImageView imgResetTextImage  = (ImageView) rootView.findViewById(R.id.imgResetTextImage);
		ImageView imgFinishTextImage   = (ImageView) rootView.findViewById(R.id.imgFinishTextImage);

		imgMainTopBackClick3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainBackClick(view);
			}
		});

		imgResetTextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears text stickers. The image already applied stays as it is.
				onResetTextClick(view);
			}
		});

		imgFinishTextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Takes the text canvas output as the new currentBitmap.
				onFinishTextClick(view);
			}
		});


		//STICKERS CLICKS
		ImageView imgMainTopBackClick4  = (ImageView) rootView.findViewById(R.id.imgMainTopBackClick4);
		ImageView imgResetStickerImage  = (ImageView) rootView.findViewById(R.id.imgResetStickerImage);
		ImageView imgFinishStickerImage   = (ImageView) rootView.findViewById(R.id.imgFinishStickerImage);

		imgMainTopBackClick4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainBackClick(view);
			}
		});

		imgResetStickerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears placed stickers without touching currentBitmap.
				onResetStickerClick(view);
			}
		});

		imgFinishStickerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Takes the sticker canvas output as the new currentBitmap.
				onFinishStickerClick(view);
			}
		});

	}

	/**
	 * Reads the path string stored under imagePath, turns it into a file Uri and decodes it
	 * through the content resolver. imageUri starts as this source file and is replaced only by a
	 * successful save. The try-with-resources closes the stream on both the success and the error
	 * path. BitmapFactory returns null for data it cannot decode, which leaves both bitmaps null
	 * without showing the error toast.
	 */
	private void loadImage() {

		String imagePath    =  i().getString("imagePath");
		mainImageView       = rootView.findViewById(R.id.mainImageCanvas);

		assert imagePath != null;
		imageUri = Uri.fromFile(new File(imagePath));

		try (InputStream imageStream = k().getContentResolver().openInputStream(imageUri)) {
			// Original bitmap image for undo future crop actions
			originalBitmap = BitmapFactory.decodeStream(imageStream);
			// Same object, not a copy. Later tools reassign currentBitmap rather than drawing into
			// it, so originalBitmap keeps the decoded pixels.
			currentBitmap  = originalBitmap;
			mainImageView.setImageBitmap(originalBitmap);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(k(), a(R.string.image_editing_error_image), Toast.LENGTH_SHORT).show();
		}

	}

    /**
     * Each find method caches views by id. They must run before any show, hide or panel switch,
     * since those methods dereference the fields directly.
     */
    private void findTopBars() {
		mainTopBar      = rootView.findViewById(R.id.mainTopBar);
		cropTopBar      = rootView.findViewById(R.id.mainCropTopBar);
		scribbleTopBar  = rootView.findViewById(R.id.mainScribbleTopBar);
		textTopBar      = rootView.findViewById(R.id.mainTextTopBar);
		stickersTopBar  = rootView.findViewById(R.id.mainStickersTopBar);
	}

	private void findBottomBars(){
		mainBottomBar   = rootView.findViewById(R.id.mainBottomBar);
		cropBottomBar   = rootView.findViewById(R.id.mainCropBottomBar);
		scribbleBottomBar   = rootView.findViewById(R.id.mainScribbleBottomBar);
		textBottomBar   = rootView.findViewById(R.id.mainTextBottomBar);
		stickersBottomBar   = rootView.findViewById(R.id.mainStickersBottomBar);
	}

	private void findImageLayouts() {
        mainImageLayout          = rootView.findViewById(R.id.viewMainImage);
		cropImageLayout          = rootView.findViewById(R.id.viewCropImage);
		scribbleImageLayout      = rootView.findViewById(R.id.viewScribbleImage);
		textImageLayout          = rootView.findViewById(R.id.viewTextImage);
		stickersImageLayout      = rootView.findViewById(R.id.viewStickersImage);
	}

	private void findSubBars(){
        helpBar = rootView.findViewById(R.id.subHelpBar);
    	cropRatioBar = rootView.findViewById(R.id.subCropRatioBar);
		mainBar = rootView.findViewById(R.id.subMainBar);
		scribbleColorBar =  rootView.findViewById(R.id.subScribbleColorBar);
		scribbleBrushSizeBar = rootView.findViewById(R.id.subScribbleBrushSizeBar);
		scribbleBrushOpacityBar = rootView.findViewById(R.id.subScribbleBrushOpacityBar);
		textColorBar = rootView.findViewById(R.id.subTextColorBar);
	}

	/**
	 * Clears every bar and layout first, so exactly one panel is visible after the switch. Each
	 * tool then loads currentBitmap into its own canvas, so a panel always starts from the latest
	 * applied result. For example, opening crop after a finished scribble shows the scribbled
	 * image. Tags other than the four listed fall back to the main panel.
	 */
	public void onToolTabClick(View view) {
		String tag = (String) view.getTag();
		hideBottomBars();
		hideTopBars();
		hideImageLayouts();
		hideSubBars();

		switch (tag) {
			case "CROP":
				showCropTools();
				// The crop view is reloaded with currentBitmap on every visit, not only the first.
				applyCropPreview();
				break;
			case "SCRIBBLE":
				showScribbleTools();
				// Scribble needs sizing because its canvas takes the bitmap as a view background,
				// not as content.
				fitImageToView();
				break;
			case "TEXT":
				showTextTools();
				// Text and stickers draw over a placeholder image that shows currentBitmap.
				applyTextPlaceholder();
				break;
			case "STICKERS":
				showStickersTools();
				applyStickerPlaceholder();
				break;
			default:
				showMainTools();
				break;
		}
    }

	/**
	 * The sticker, text and scribble panels show helpBar. Crop and main show mainBar instead.
	 */
	private void showStickersTools(){
		stickersBottomBar.startAnimation(slideDownAnimation);
		stickersBottomBar.setVisibility(View.VISIBLE);
		stickersTopBar.setVisibility(View.VISIBLE);
		stickersImageLayout.setVisibility(View.VISIBLE);
		helpBar.setVisibility(View.VISIBLE);
	}

	private void showTextTools(){
		textBottomBar.startAnimation(slideDownAnimation);
		textBottomBar.setVisibility(View.VISIBLE);
		textTopBar.setVisibility(View.VISIBLE);
		textImageLayout.setVisibility(View.VISIBLE);
		helpBar.setVisibility(View.VISIBLE);
	}


	private void showScribbleTools() {
		scribbleBottomBar.startAnimation(slideDownAnimation);
		scribbleBottomBar.setVisibility(View.VISIBLE);
		scribbleTopBar.setVisibility(View.VISIBLE);
		scribbleImageLayout.setVisibility(View.VISIBLE);
		helpBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Used both on first return and after every applied edit. It restores mainBar, which
	 * hideSubBars removes.
	 */
	private void showMainTools() {
		mainBottomBar.startAnimation(slideDownAnimation);
		mainBottomBar.setVisibility(View.VISIBLE);
		mainTopBar.setVisibility(View.VISIBLE);
		mainImageLayout.setVisibility(View.VISIBLE);
		mainBar.setVisibility(View.VISIBLE);
	}

	private void showCropTools() {
		cropBottomBar.startAnimation(slideDownAnimation);
		cropBottomBar.setVisibility(View.VISIBLE);
		cropTopBar.setVisibility(View.VISIBLE);
		cropImageLayout.setVisibility(View.VISIBLE);
		mainBar.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Saves only when a tool has been applied since the last reset. If the save fails, an error
	 * is shown and the editor stays open with the edits.
	 */
	public void onDoneClick(View view) {

		// When hasUnsavedEdits is false, the write is skipped and imageUri still names the source
		// file, so FinishFragment receives the unedited original path.
		if(hasUnsavedEdits && !saveImageToFile()){
			Toast.makeText(k(), a(R.string.error_SSL1), Toast.LENGTH_SHORT).show();
			return;
		}

		// Tool state is cleared before leaving, so a later visit does not inherit strokes,
		// stickers, text, flips or a fixed ratio.
		resetScribble();
		clearStickerCanvas();
		clearTextCanvas();
		resetCropState();

		//OPEN FINISHED FRAGMENT
		Bundle bundle = new Bundle();
		// The Uri goes in as a Parcelable under imagePath, together with the fixed secureCode
		// string SS_EDITED_IMAGE.
		bundle.putParcelable("imagePath", imageUri);
		bundle.putString("secureCode", "SS_EDITED_IMAGE");


		// FinishFragment receives the bundle through g. The chain starting at l() is given
		// MainActivity.TAG and the fragment_container id along with the new fragment.
		FinishFragment finishFragment = new FinishFragment();
		finishFragment.g(bundle);
		l().f()
				.a()
				.a(MainActivity.TAG)
				.b(R.id.fragment_container, finishFragment)
				.b();
		
	}

	/**
	 * Returns true only after currentBitmap has been compressed, the stream closed and the media
	 * scan broadcast sent. At that point imageUri points at the new file. A null bitmap, a null
	 * output file or an I/O exception returns false and leaves imageUri unchanged.
	 */
	private boolean saveImageToFile(){

		// With no image loaded there is nothing to write.
		if (currentBitmap == null) {
			return false;
		}
		boolean isSaved   = false;
		File mediaFile    = createOutputFile();

		if (mediaFile == null) {
			// createOutputFile returns null only when the Screenshots folder cannot be created.
			Log.d(logTag,"Error creating media file, check storage permissions: ");
			return false;
		}

		try {
			// If compress or close throws, the matching catch logs the message and isSaved stays
			// false.
			FileOutputStream fos = new FileOutputStream(mediaFile);
			// This writes currentBitmap as it stands now: the last applied tool's result.

			if(AdsSettingsManager.imageFormat == 3){
				// imageFormat 3 writes WEBP and 2 writes JPEG, both at the quality from
				// getJpegQuality. Any other value writes PNG. The 100 passed for PNG has no
				// effect, since PNG is lossless and its encoder ignores quality.
				currentBitmap.compress(Bitmap.CompressFormat.WEBP, getJpegQuality(), fos);
			} else if(AdsSettingsManager.imageFormat == 2){
				currentBitmap.compress(Bitmap.CompressFormat.JPEG, getJpegQuality(), fos);
			}else{
				currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}

			fos.close();
			// The scan uses the file's own path, so the new image can appear in gallery apps.
			scanMediaFile(mediaFile.getPath());

			// This is the only reassignment of imageUri after loading. It is why onDoneClick
			// forwards the saved file, not the source.
			imageUri   = Uri.fromFile(mediaFile);
			isSaved  = true;

		} catch (FileNotFoundException e) {
			Log.d(logTag,"File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(logTag,"Error accessing file: " + e.getMessage());
		}

		return isSaved;
	}

	/**
	 * Hands a callback to scribbleCanvas.a, then calls applyEditedBitmap straight away, so the
	 * panel switches and hasUnsavedEdits is set before the callback runs. When the callback
	 * receives a non-null bitmap, that bitmap becomes currentBitmap and is also loaded into
	 * cropImageView. A null bitmap reverts currentBitmap to originalBitmap, which drops any
	 * earlier applied edits. In both cases applyEditedBitmap runs again to show the result.
	 */
	public void onScribbleDoneClick(View view) {

		FreeDrawView.a_2 saveDrawListener = new FreeDrawView.a_2() {
			@Override
			public void a(Bitmap bitmap) {
				try {
					if(bitmap != null){
						cropImageView.setImageBitmap(bitmap);
						currentBitmap   = bitmap;
						// The strokes are cleared only after their output has been taken, so
						// reopening the panel starts with an empty drawing.
						resetScribble();
					}else{
						currentBitmap = originalBitmap;
					}
					applyEditedBitmap();
				} catch (Exception e) {
					// An exception here is printed and currentBitmap keeps whatever value it had
					// reached.
					e.printStackTrace();
				}
			}

			@Override
			public void a() {
				// This second callback only shows the scribble save error. currentBitmap is left
				// as it was.
				Toast.makeText(k(), ImageEditorFragment.this.a(R.string.image_editing_error_scribble_save), Toast.LENGTH_SHORT).show();
			}
		};

		scribbleCanvas.a(saveDrawListener);
		applyEditedBitmap();
	}

	/**
	 * Returns to the decoded original and clears every tool. With hasUnsavedEdits set to false,
	 * Done forwards the source file without writing anything.
	 */
	public void onResetImageClick(View view) {
		currentBitmap = originalBitmap;
		mainImageView.setImageBitmap(originalBitmap);
		hasUnsavedEdits = false;
		resetCropState();
		resetScribble();
        clearTextCanvas();
        clearStickerCanvas();
	}

	/**
	 * Common finish step for crop, scribble, text and stickers. It hides every panel, shows the
	 * main one, marks the edit as unsaved and displays currentBitmap. An exception is printed, and
	 * then the flag and the main image may not reflect the new bitmap.
	 */
	private void applyEditedBitmap(){

		try{
			hideImageLayouts();
			hideSubBars();
			hideTopBars();
			hideBottomBars();
			showMainTools();
			hasUnsavedEdits = true;
			mainImageView.setImageBitmap(currentBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Sizes the drawing canvas to the bitmap and sets the bitmap as the canvas background. The
	 * branches depend on the aspect ratio and on how the bitmap compares with the last measured
	 * size of the main image layout, which is 0 before that layout has ever been laid out. Any
	 * scaling applies to the canvas only; currentBitmap keeps its full size for the other tools
	 * and the save.
	 */
	private void fitImageToView() {

		// Without a loaded image there is nothing to size the canvas to.
		if (currentBitmap == null) {
			return;
		}
		Bitmap canvasBitmap = currentBitmap;

		//BITMAP DIMS
		int originalWidth = currentBitmap.getWidth();
		int originalHeight = currentBitmap.getHeight();

		// LAYOUT PARAMS
        int layoutWidth = mainImageLayout.getWidth();
		int layoutHeight = mainImageLayout.getHeight();

		// Square bitmaps are fitted to the layout width. For example, 1080x1080 in a 720 px wide
		// layout becomes a 720x720 canvas, while 600x600 keeps a 600x600 canvas.
		if (originalWidth == originalHeight) {
			scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.imageEditorBg));
			scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.imageEditorBg));
			Log.i(logTag,"square Image");
			if (originalWidth > layoutWidth) {
				Log.i(logTag,"Image is large then layout container");
				canvasBitmap = scaleToFitSquare(currentBitmap, layoutWidth);
				scribbleCanvas.setLayoutParams(new FrameLayout.LayoutParams(canvasBitmap.getWidth(), canvasBitmap.getHeight()));
			} else {
				Log.i(logTag,"Image is less  then  or equal to layout container");
				scribbleCanvas.setLayoutParams(new FrameLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight()));
			}
		} else if (originalWidth > originalHeight) {
			Log.i(logTag,"large width");
			if (originalHeight > layoutHeight) {
				canvasBitmap = scaleToHeight(currentBitmap, layoutHeight - 60);
				scribbleCanvas.setLayoutParams(new FrameLayout.LayoutParams(canvasBitmap.getWidth(), canvasBitmap.getHeight()));
				scribbleHorizontalScroll.setPadding(0, 0, 0, 60);
				scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.colorAccent));
				Log.i(logTag,"image height greater than view height");
			} else if (originalWidth > layoutWidth) {
				scribbleHorizontalScroll.setPadding(0, 0, 0, 60);
				scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.colorAccent));
				Log.i(logTag,"image width greater than view height");
			} else {
				Log.i(logTag,"image width less than view height");
				scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.imageEditorBg));
				scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.imageEditorBg));
			}
		} else if (originalHeight > originalWidth) {
			Log.i(logTag,"large height");
			if (originalWidth > layoutWidth) {
				Log.i(logTag,"Image Resized");
				canvasBitmap = scaleToWidth(currentBitmap, layoutWidth - 60);
				scribbleVerticalScroll.setPadding(60, 0, 0, 0);
				scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.colorAccent));
				scribbleCanvas.setLayoutParams(new FrameLayout.LayoutParams(canvasBitmap.getWidth(), canvasBitmap.getHeight()));
				Log.i(logTag,"image width greater than view width");
			} else if (originalHeight > layoutHeight) {
				scribbleVerticalScroll.setPadding(60, 0, 0, 0);
				scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.colorAccent));
				Log.i(logTag,"image width greater than view height");
			} else {
				Log.i(logTag,"image height less than view height");
				scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.imageEditorBg));
				scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(k(), R.color.imageEditorBg));
			}
		}

        // setBackground exists from API 16 (Jelly Bean), so older versions go through
        // setBackgroundDrawable with the same drawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            scribbleCanvas.setBackgroundDrawable(new BitmapDrawable(m(), canvasBitmap));
        }else{
			scribbleCanvas.setBackground(new BitmapDrawable(m(), canvasBitmap));
		}
	}

    /**
     * Each sub bar toggle hides all seven sub bars first, so only the chosen one shows. mainBar
     * and helpBar also stay hidden until the panel is switched again.
     */
    public void onCropRatioBarClick(View view){
		hideSubBars();
        cropRatioBar.startAnimation(slideDownAnimation);
        cropRatioBar.setVisibility(View.VISIBLE);
	}

	public void onScribbleColorBarClick(View view){
    	hideSubBars();
		scribbleColorBar.startAnimation(slideDownAnimation);
		scribbleColorBar.setVisibility(View.VISIBLE);
	}
	public void onBrushSizeBarClick(View view){
    	hideSubBars();
		scribbleBrushSizeBar.startAnimation(slideDownAnimation);
		scribbleBrushSizeBar.setVisibility(View.VISIBLE);
	}
	public void onBrushOpacityBarClick(View view){
		hideSubBars();
		scribbleBrushOpacityBar.startAnimation(slideDownAnimation);
		scribbleBrushOpacityBar.setVisibility(View.VISIBLE);
	}

	public void onTextColorBarClick(View view){
		hideSubBars();
		// The clicked view has the id textDefaultColor, so the lookup on it finds that view
		// itself. This stored reference is what onTextColorSelected tints.
		textColorView = view.findViewById(R.id.textDefaultColor);
		textColorBar.startAnimation(slideDownAnimation);
		textColorBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the main panel by visibility alone. currentBitmap, hasUnsavedEdits and each tool
	 * canvas keep their state.
	 */
	public void onMainBackClick(View view){
		hideSubBars();
		mainBar.setVisibility(View.VISIBLE);
		hideBottomBars();
		mainBottomBar.startAnimation(slideDownAnimation);
		mainBottomBar.setVisibility(View.VISIBLE);
		hideTopBars();
		mainTopBar.setVisibility(View.VISIBLE);
        hideImageLayouts();
        mainImageLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * GONE removes the bars from layout entirely, so the shown panel gets the freed space.
	 */
	private void hideBottomBars(){
		mainBottomBar.setVisibility(View.GONE);
		cropBottomBar.setVisibility(View.GONE);
		scribbleBottomBar.setVisibility(View.GONE);
		textBottomBar.setVisibility(View.GONE);
		stickersBottomBar.setVisibility(View.GONE);
	}

	private void hideTopBars(){
		mainTopBar.setVisibility(View.GONE);
		cropTopBar.setVisibility(View.GONE);
		scribbleTopBar.setVisibility(View.GONE);
		textTopBar.setVisibility(View.GONE);
		stickersTopBar.setVisibility(View.GONE);
	}

    /**
     * mainBar and helpBar are included, so a caller that needs either one must make it visible
     * again afterwards.
     */
    private void hideSubBars() {
        mainBar.setVisibility(View.GONE);
        cropRatioBar.setVisibility(View.GONE);
		scribbleColorBar.setVisibility(View.GONE);
		scribbleBrushSizeBar.setVisibility(View.GONE);
    	scribbleBrushOpacityBar.setVisibility(View.GONE);
		textColorBar.setVisibility(View.GONE);
        helpBar.setVisibility(View.GONE);
    }

	private void hideImageLayouts() {
		mainImageLayout.setVisibility(View.GONE);
		cropImageLayout.setVisibility(View.GONE);
		scribbleImageLayout.setVisibility(View.GONE);
		textImageLayout.setVisibility(View.GONE);
		stickersImageLayout.setVisibility(View.GONE);
	}

	//INITIALIZE CROP IMAGE CANVAS
	private void applyCropPreview(){
		// Cropping always starts from the latest applied result, whatever the crop view showed on
		// the previous visit.
		cropImageView.setImageBitmap(currentBitmap);
	}

    private void initCropView(){

        // FIT_CENTER shows the whole bitmap, guidelines are drawn, and multi-touch on the crop
        // window is off.
        cropImageView = rootView.findViewById(R.id.cropImageCanvas);
		//INITIALIZE PARAMETERS
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setMultiTouchEnabled(false);
    }

	public void onRotateRightClick(View view) {
		// The right handler passes 1 and the left handler passes -1 to cropImageView.a. Like the
		// flips, the change stays in the crop view until the crop is finished.
		cropImageView.a(1);
	}

	public void onRotateLeftClick(View view) {
		cropImageView.a(-1);
	}

	public void onFlipVerticalClick(View view) {
		// The vertical flip calls c and the horizontal flip calls b on the crop view.
		// resetCropState clears both flip flags.
		cropImageView.c();
	}

	public void onFlipHorizontalClick(View view) {
		cropImageView.b();
	}

    public void onCustomRatioClick(View view) {
        // After a() is called, fixed aspect ratio is switched off, so the crop window can take any
        // shape.
        cropImageView.a();
        cropImageView.setFixedAspectRatio(false);
    }

	public void onRatio16By9Click(View view) {
		// Preset ratios pass width then height to cropImageView.a, for example 16 and 9 here and 9
		// and 16 for the portrait preset.
		cropImageView.a(16, 9);
	}

	public void onRatio9By16Click(View view) {
		cropImageView.a(9, 16);
	}

	public void onRatio4By3Click(View view) {
		cropImageView.a(4, 3);
	}

	public void onRatio3By4Click(View view) {
		cropImageView.a(3, 4);
	}

	public void onRatio1By1Click(View view) {
		cropImageView.a(1, 1);
	}

   private void resetCropState(){
        // Only the two flip flags and the fixed-ratio flag are reset here.
        cropImageView.setFlippedVertically(false);
        cropImageView.setFlippedHorizontally(false);
        cropImageView.setFixedAspectRatio(false);
   }

	/**
	 * Takes the crop window's bitmap. A null result reverts currentBitmap to originalBitmap. An
	 * exception skips applyEditedBitmap, so the crop panel stays open and currentBitmap is
	 * unchanged.
	 */
	public void onFinishCropClick(View view) {
		try {
			Bitmap croppedBitmap = cropImageView.getCroppedImage();
			if(croppedBitmap != null){
				// Shows the cropped result in the crop view as well. applyCropPreview loads
				// currentBitmap again on the next visit in any case.
				cropImageView.setImageBitmap(croppedBitmap);
				currentBitmap   = croppedBitmap;
			}else{
				currentBitmap = originalBitmap;
			}
			applyEditedBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//INITIALIZE DRAWING CANVAS
    private void initScribbleView(){

		// Finds the scribble views, then syncs both sliders to the canvas's current paint before
		// attaching their listeners.
		scribbleColorView       =  rootView.findViewById(R.id.scribbleDefaultColor);
		scribbleHorizontalScroll= rootView.findViewById(R.id.scribbleHorizontalScrollView);
		scribbleVerticalScroll  = rootView.findViewById(R.id.scribbleVerticalScrollView);
		scribbleCanvas          = rootView.findViewById(R.id.scribbleImageCanvas);
		alphaSlider 			= rootView.findViewById(R.id.slider_alpha);
		thicknessSlider 		= rootView.findViewById(R.id.slider_thickness);

        // Settings for Alpha and brush size sliders
		alphaSlider.setOnSeekBarChangeListener(null);
		// With both listeners removed, the setMax and setProgress calls below cannot feed back
		// into the canvas before the new listeners are attached.
		thicknessSlider.setOnSeekBarChangeListener(null);

		// Alpha uses the full 0..255 range, so slider progress and paint alpha are the same
		// number.
		alphaSlider.setMax(255);
		int alphaProgress = scribbleCanvas.getPaintAlpha();
		alphaSlider.setProgress(alphaProgress);

		alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change is applied as paint alpha, whether it comes from the user or from
				// code.
				scribbleCanvas.setPaintAlpha(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});


		// Progress 0 to 32 maps to paint widths from 15 to 79 px.
		thicknessSlider.setMax(32);
		// Inverse of the listener's mapping. A paint width of 25 gives (25 - 15) / 2 = 5. An odd
		// difference is truncated, so 26 also gives 5.
		int thicknessProgress = (int) ((scribbleCanvas.getPaintWidth() - 15) / 2);
		thicknessSlider.setProgress(thicknessProgress);
		thicknessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 10 gives 15 + 20 = 35 px, and the maximum 32 gives 79 px.
				int thicknessPer    = progress * 2;
				int paintWidth      = 15 + thicknessPer;
				scribbleCanvas.setPaintWidthPx(paintWidth);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

    }

	/**
	 * The tag names one of twenty colours. Paint colour and swatch tint are always set together,
	 * so the swatch shows the brush colour. An unknown tag falls back to white, the same colour
	 * resetScribble restores.
	 */
	public void onScribbleColorSelected(View view){
    	String color = (String) view.getTag();
		switch (color) {
			case "WHITE":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleWhite));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleWhite));
				break;
			case "BLACK":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleBlack));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBlack));
				break;
			case "RED":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleRed));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleRed));
				break;
			case "PINK":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribblePink));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribblePink));
				break;
			case "PURPLE":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribblePurple));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribblePurple));
				break;
			case "DPURPLE":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleDeepPurple));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleDeepPurple));
				break;
			case "INDIGO":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleIndigo));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleIndigo));
				break;
			case "BLUE":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleBlue));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBlue));
				break;
			case "CYAN":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleCyan));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleCyan));
				break;
			case "TEAL":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleTeal));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleTeal));
				break;
			case "GREEN":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleGreen));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleGreen));
				break;
			case "LGREEN":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleLightGreen));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleLightGreen));
				break;
			case "LIME":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleLime));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleLime));
				break;
			case "YELLOW":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleYellow));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleYellow));
				break;
			case "AMBER":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleAmber));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleAmber));
				break;
			case "ORANGE":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleOrange));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleOrange));
				break;
			case "DORANGE":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleDeepOrange));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleDeepOrange));
				break;
			case "BROWN":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleBrown));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBrown));
				break;
			case "GREY":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleGrey));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleGrey));
				break;
			case "BGREY":
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleBlueGrey));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBlueGrey));
				break;
			default:
				scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleWhite));
				scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleWhite));
				break;
		}
    }

	public void onScribbleUndoClick(View view) {
		// Undo and redo forward to the canvas's a and b with no state kept here.
		scribbleCanvas.a();
	}

	public void onScribbleRedoClick(View view) {
		scribbleCanvas.b();
	}

	public void onScribbleResetClick(View view) {
        // Clears strokes and restores white. currentBitmap and the panel stay as they are.
        resetScribble();
	}

	//HELPER
	public void resetScribble(){
		// After c is called on the canvas, brush colour and swatch go back to white. The
		// slider-driven alpha and width are not changed.
		scribbleCanvas.c();
		scribbleCanvas.setPaintColor(ContextCompat.getColor(k(), R.color.scribbleWhite));
		scribbleColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleWhite));
	}

	//INITIALIZE TEXT CANVAS
	private void initTextView(){
		// Finds the text panel views and starts textColor as white. The canvas receives false for
		// both a and b before its touch listener is set.
		textVerticalScroll       =  rootView.findViewById(R.id.scrolview3);
		textHorizontalScroll = rootView.findViewById(R.id.scrolview4);
		textColor = ContextCompat.getColor(k(), R.color.scribbleWhite);
		textStickerCanvas = rootView.findViewById(R.id.textImageCanvas);
		textPlaceholder = rootView.findViewById(R.id.textImagePlaceholder);
		textStickerCanvas.a(false);
		textStickerCanvas.b(false);

		// The listener returns false, so the canvas still gets every event. Its only job is to
		// stop both scroll views from intercepting, so dragging a sticker does not scroll the
		// image.
		textStickerCanvas.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent event) {
				textVerticalScroll.requestDisallowInterceptTouchEvent(true);
				textHorizontalScroll.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}

	private void applyTextPlaceholder(){
			// Refreshed on each visit, so text is placed over the latest applied result.
			textPlaceholder.setImageBitmap(currentBitmap);
	}

	/**
	 * Uses the same tag mapping as the scribble colours but sets only textColor and tints
	 * textColorView. Stickers already added keep their colour.
	 */
	public void onTextColorSelected(View view){
		String color = (String) view.getTag();
		switch (color) {
			case "WHITE":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleWhite);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleWhite));
				break;
			case "BLACK":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleBlack);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBlack));
				break;
			case "RED":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleRed);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleRed));
				break;
			case "PINK":
				textColor   = ContextCompat.getColor(k(), R.color.scribblePink);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribblePink));
				break;
			case "PURPLE":
				textColor   = ContextCompat.getColor(k(), R.color.scribblePurple);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribblePurple));
				break;
			case "DPURPLE":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleDeepPurple);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleDeepPurple));
				break;
			case "INDIGO":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleIndigo);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleIndigo));
				break;
			case "BLUE":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleBlue);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBlue));
				break;
			case "CYAN":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleCyan);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleCyan));
				break;
			case "TEAL":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleTeal);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleTeal));
				break;
			case "GREEN":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleGreen);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleGreen));
				break;
			case "LGREEN":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleLightGreen);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleLightGreen));
				break;
			case "LIME":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleLime);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleLime));
				break;
			case "YELLOW":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleYellow);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleYellow));
				break;
			case "AMBER":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleAmber);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleAmber));
				break;
			case "ORANGE":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleOrange);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleOrange));
				break;
			case "DORANGE":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleDeepOrange);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleDeepOrange));
				break;
			case "BROWN":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleBrown);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBrown));
				break;
			case "GREY":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleGrey);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleGrey));
				break;
			case "BGREY":
				textColor   = ContextCompat.getColor(k(), R.color.scribbleBlueGrey);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleBlueGrey));
				break;
			default:
				textColor   = ContextCompat.getColor(k(), R.color.scribbleWhite);
				textColorView.setColorFilter(ContextCompat.getColor(k(), R.color.scribbleWhite));
				break;
		}
	}

	public void onAddTextClick(View view) {

		// Builds a themed dialog whose only content is a single-line EditText with white text.
		AlertDialog.Builder builder = new AlertDialog.Builder(k(), R.style.AlertDialogTheme);
		builder.a(a(R.string.text_dialog_title));

		final EditText editText = new EditText(k());
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setTextColor(ContextCompat.getColor(k(), R.color.scribbleWhite));
		builder.b(editText);

		builder.a(a(R.string.text_dialog_add), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is read only when add is pressed, so an empty entry still creates a
				// sticker with empty text.
				textInput = editText.getText().toString();

				TextSticker sticker = new TextSticker(k());
				sticker.a(textInput);
				// textColor is read at confirm time. A colour chosen while the dialog is open
				// would already apply.
				sticker.a(textColor);
				sticker.b();
				textStickerCanvas.d(sticker);

			}
		});

		builder.a(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only dismisses, so textInput keeps its earlier value.
				dialog.cancel();
			}
		});

		builder.c();

	}

	public void onFinishTextClick(View view) {
		// The canvas output replaces currentBitmap directly and then goes through the shared
		// finish step.
		currentBitmap = textStickerCanvas.g();
		applyEditedBitmap();
	}

	public void onResetTextClick(View view) {
		clearTextCanvas();
	}

	//HELPER
	private void clearTextCanvas(){
		// Used by the reset button, by image reset and by Done, which all go through f on the text
		// canvas.
		textStickerCanvas.f();
	}

	//INITIALIZE STICKERS CANVAS
	private void initStickerView(){
		// Mirrors initTextView for the sticker panel: same a and b calls with false and the same
		// touch handling.
		stickerVerticalScroll       =  rootView.findViewById(R.id.scrolview1);
		stickerHorizontalScroll = rootView.findViewById(R.id.scrolview2);
		stickerCanvas = rootView.findViewById(R.id.stickerImageCanvas);
		stickerPlaceholder = rootView.findViewById(R.id.stickerImagePlaceholder);

		stickerCanvas.a(false);
		stickerCanvas.b(false);

		stickerCanvas.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent event) {
				stickerVerticalScroll.requestDisallowInterceptTouchEvent(true);
				stickerHorizontalScroll.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void applyStickerPlaceholder(){
		// Refreshed on each visit, so stickers are placed over the latest applied result.
		stickerPlaceholder.setImageBitmap(currentBitmap);
	}

	/**
	 * The tag selects a drawable resource, and a new DrawableSticker wrapping it is passed to
	 * stickerCanvas.d. Each click creates a new sticker object, so the same button can add several
	 * copies. EAT_ME maps to sticker_funny_burger. An unknown tag reaches default and adds
	 * nothing.
	 */
	public void loadSticker(View view){
		String sticker = (String) view.getTag();

		switch (sticker) {
			case "BANG":
				Drawable drawable1 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_bang);
				stickerCanvas.d(new DrawableSticker(drawable1));
				break;
			case "WOW":
				Drawable drawable2 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_wow);
				stickerCanvas.d(new DrawableSticker(drawable2));
				break;
			case "BIG_SALE":
				Drawable drawable3 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_big_sale);
				stickerCanvas.d(new DrawableSticker(drawable3));
				break;
			case "BOOM":
				Drawable drawable4 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_boom);
				stickerCanvas.d(new DrawableSticker(drawable4));
				break;
			case "CAKE":
				Drawable drawable5 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_cake);
				stickerCanvas.d(new DrawableSticker(drawable5));
				break;
			case "COOL":
				Drawable drawable6 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_cool);
				stickerCanvas.d(new DrawableSticker(drawable6));
				break;
			case "OH":
				Drawable drawable7 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_oh);
				stickerCanvas.d(new DrawableSticker(drawable7));
				break;
			case "THANK_YOU":
				Drawable drawable8 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_thank_you);
				stickerCanvas.d(new DrawableSticker(drawable8));
				break;
			case "BAZINGA":
				Drawable drawable9 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_bazinga);
				stickerCanvas.d(new DrawableSticker(drawable9));
				break;
			case "WHAM":
				Drawable drawable10 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_wham);
				stickerCanvas.d(new DrawableSticker(drawable10));
				break;
			case "EAT_ME":
				Drawable drawable11 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_funny_burger);
				stickerCanvas.d(new DrawableSticker(drawable11));
				break;
			case "LIKE":
				Drawable drawable12 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_like);
				stickerCanvas.d(new DrawableSticker(drawable12));
				break;
			case "INSTA_LIKE":
				Drawable drawable13 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_insta_like);
				stickerCanvas.d(new DrawableSticker(drawable13));
				break;
			case "KISS":
				Drawable drawable14 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_kiss);
				stickerCanvas.d(new DrawableSticker(drawable14));
				break;
			case "EYE_1":
				Drawable drawable15 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_eye1);
				stickerCanvas.d(new DrawableSticker(drawable15));
				break;
			case "EYE_2":
				Drawable drawable16 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_eye2);
				stickerCanvas.d(new DrawableSticker(drawable16));
				break;
			case "EYE_3":
				Drawable drawable17 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_eye3);
				stickerCanvas.d(new DrawableSticker(drawable17));
				break;
			case "STAR":
				Drawable drawable18 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_star);
				stickerCanvas.d(new DrawableSticker(drawable18));
				break;
			case "TOP_SECRET":
				Drawable drawable19 = ContextCompat.getDrawable(k(),
						R.drawable.sticker_top_secret);
				stickerCanvas.d(new DrawableSticker(drawable19));
				break;
			default:
				break;
		}

	}

	public void onFinishStickerClick(View view) {
		// Same finish pattern as text: the Bitmap from stickerCanvas.g() becomes currentBitmap.
		currentBitmap = stickerCanvas.g();
		applyEditedBitmap();
	}

	public void onResetStickerClick(View view) {
		clearStickerCanvas();
	}

	//HELPER
	private void clearStickerCanvas(){
		// f on the sticker canvas is called by the reset button, image reset and Done.
		stickerCanvas.f();
	}

	/**
	 * Scales so the longer side equals desiredSize and the other side keeps the aspect ratio,
	 * truncated to int. For example, 1200x800 with 600 gives 600x400. fitImageToView calls it only
	 * for square bitmaps, which take the equal-sides branch. Filtering is off, so pixels are
	 * sampled without smoothing.
	 */
	public Bitmap scaleToFitSquare(Bitmap bitmap, int desiredSize) {

		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		// The -1 values are always replaced, since exactly one of the three comparisons below
		// holds.
		int newHeight = -1, newWidth = -1;

		if (originalHeight > originalWidth) {
			Log.i(logTag,"originalHeight > originalWidth");
			newHeight = desiredSize;
			newWidth = (int) ((float) originalWidth / originalHeight * desiredSize);
		} else if (originalWidth > originalHeight) {
			Log.i(logTag,"originalWidth > originalHeight");
			newWidth = desiredSize;
			newHeight = (int) ((float) originalHeight / originalWidth * desiredSize);
		} else if (originalHeight == originalWidth) {
			Log.i(logTag,"originalHeight == originalWidth");
			newHeight = desiredSize;
			newWidth = desiredSize;
		}

		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}

	/**
	 * Width follows the aspect ratio at the new height, truncated. For example, 2000x1000 to
	 * height 840 gives 1680x840. desiredHeight must be positive, because createScaledBitmap
	 * rejects zero or negative sizes.
	 */
	public Bitmap scaleToHeight(Bitmap bitmap, int desiredHeight) {

		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		Log.i(logTag,"originalWidth > originalHeight");
		int newWidth = (int) ((float) originalWidth / originalHeight * desiredHeight);
		int newHeight = desiredHeight;

		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}

	/**
	 * Height follows the aspect ratio at the new width, truncated. For example, 1000x2000 to width
	 * 660 gives 660x1320. As with scaleToHeight, the requested size must be positive.
	 */
	public Bitmap scaleToWidth(Bitmap bitmap, int desiredWidth) {

		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
			Log.i(logTag,"originalHeight > originalWidth");
			int newHeight = (int) ((float) originalHeight / originalWidth * desiredWidth);
		int newWidth = desiredWidth;

		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}

	private File createOutputFile(){

	    // Creates Pictures/Screenshots if it is missing and returns null only when mkdirs fails
	    // there. The returned file itself is placed under AdsSettingsManager.directoryPath.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        //SUFFIX
        String imgExtension     = ".png";
        String suffix       = "";

		// Extension mapping: 3 is .webp, 2 is .jpg, and any other value is .png. This is a
		// separate mapping from the encoder choice in saveImageToFile, so the two must be kept in
		// step when formats are added.
		if(AdsSettingsManager.imageFormat == 3){
			imgExtension    = ".webp";
		}else if(AdsSettingsManager.imageFormat == 2){
			imgExtension    = ".jpg";
		}else{
			imgExtension    = ".png";
		}

		// The separator setting only decides whether an underscore goes between the prefix and the
		// timestamp.
		if(AdsSettingsManager.useSeparator){
            suffix      = "_";
        }

        //FILENAME
        String fileName     		= null;
        String baseFileName 	    = null;

		// With a prefix, characters that are neither word characters nor whitespace are removed
		// and spaces become underscores. For example, "My Shot!" with the separator on and a PNG
		// format gives "My_Shot_" followed by the millisecond timestamp and ".png".
		if(AdsSettingsManager.useFilePrefix){
            //FILENAME
            fileName        = AdsSettingsManager.filePrefix.replaceAll("[^\\w\\s]","").replaceAll(" ","_")+ suffix + System.currentTimeMillis() + imgExtension;
            baseFileName = AdsSettingsManager.filePrefix.replaceAll("[^\\w\\s]","").replaceAll(" ","_") + suffix + System.currentTimeMillis();

        }else{
            //FILENAME
            fileName        = AdsSettingsManager.defaultFileName + "(" + Math.random() + ")" + imgExtension;
            baseFileName = AdsSettingsManager.defaultFileName;

        }

        String updatedFilePath  = AdsSettingsManager.directoryPath + "/" + fileName;
        File updatedFile        = new File(AdsSettingsManager.directoryPath + "/", fileName);

		// If the name is taken, baseFileName, an underscore, a fresh timestamp and the extension
		// are used instead. This second name is not checked again.
		if (updatedFile.exists()) {
            Log.e(logTag ,"File Exists");
            // Change FileName
            updatedFilePath = AdsSettingsManager.directoryPath + "/" + baseFileName + "_" + System.currentTimeMillis() + imgExtension;
        }

        return new File(updatedFilePath);
    }

	// Call broadcast for media scanner to update
    private void scanMediaFile(String photoPath) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index the saved
        // image. The broadcast is sent through l().
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(photoPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        l().sendBroadcast(mediaScanIntent);
    }

	/**
	 * Leaves without saving or clearing any tool. A new GalleryFragment goes through the same l()
	 * chain, with MainActivity.TAG and fragment_container, as the finish screen.
	 */
	public void onBackToGalleryClick(View view) {

		GalleryFragment galleryFragment = new GalleryFragment();

		l().f()
				.a()
				.a(MainActivity.TAG)
				.b(R.id.fragment_container, galleryFragment)
				.b();
	}

	// Gets compression quality for JPEG and WEBP
	private int getJpegQuality(){
		// imageQuality 3 gives 100, 2 gives 80 and any other value gives 60. Only the JPEG and
		// WEBP branches of saveImageToFile use it.
		return AdsSettingsManager.imageQuality == 3? 100: (AdsSettingsManager.imageQuality == 2? 80: 60);
	}

}
