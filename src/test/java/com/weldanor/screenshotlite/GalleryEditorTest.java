package com.weldanor.screenshotlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.activity.WelcomeActivity;
import com.weldanor.screenshotlite.fragment.FinishFragment;
import com.weldanor.screenshotlite.fragment.GalleryFragment;
import com.weldanor.screenshotlite.fragment.ImageEditorFragment;
import com.weldanor.screenshotlite.fragment.SettingsFragment;
import com.weldanor.screenshotlite.gallery.SlideshowFragment;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/** The gallery, its slideshow, the image editor's tools and the finish screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryEditorTest {
    /**
     * Base last-modified time in milliseconds for the test pictures; the gallery test spaces its
     * files one minute apart (T, T + 60_000, T + 120_000) so their order is fixed.
     */
    private static final long T = 1_500_000_000_000L;
    /**
     * Short aliases for the fully opaque colours that solid and quadrants paint and that pixel
     * checks compare against exactly.
     */
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
    /**
     * Null until start runs; openEditor uses the null check to start the activity only once per
     * test.
     */
    private MainActivity main;
    /**
     * pictures holds the source images; saved is the folder the app is told to write edits into,
     * and onlyFile reads back from it.
     */
    private File pictures, saved;

    /**
     * The settings below are static fields, so each test sets them afresh rather than inheriting
     * values left by an earlier test.
     */
    @Before
    public void setUp() {
        AdsSettingsManager.displayAds = false;
        AdsSettingsManager.filePrefix = "My Shot!";
        // Format 1 with quality 3 is the PNG row of the formats table in the output test, so saves
        // default to .png.
        AdsSettingsManager.imageFormat = 1;
        AdsSettingsManager.imageQuality = 3;
        // Credits start at mode 1; the finish-screen test walks through three visits and expects
        // the mode to be back at 1.
        FinishFragment.creditsMode = 1;
        Device.registerMediaProvider();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        saved = new File(pictures, "Screenshots");
        // Done writes here, so onlyFile and the saved.exists() check see exactly what the app
        // saved.
        AdsSettingsManager.directoryPath = saved.getPath();
    }

    // ---- the app as the user meets it

    @Test
    public void galleryAsksForStorageThenSaysWhenThereAreNoImages() {
        start();
        click(R.id.imgGallery);
        // Without storage permission the gallery shows a snackbar asking for it instead of loading
        // images.
        assertEquals(main.getString(R.string.msg_welcome_permission_images), snackbarText());
        Fragment gallery = current();
        ViewGroup bar = (ViewGroup) gallery.getView().findViewById(R.id.snackbar_text).getParent();
        // Child 0 of the snackbar's layout holds the message, and child 1 is its action, the
        // Permit button.
        TextView permit = (TextView) bar.getChildAt(1);
        assertEquals(main.getString(R.string.text_permit), permit.getText().toString());
        permit.performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Pressing the action also dismisses the snackbar, so its text view is no longer in the
        // fragment's views.
        assertNull(gallery.getView().findViewById(R.id.snackbar_text));

        Device.grantPermissions();
        click(R.id.imgGallery);
        // With permission but an empty Pictures folder, the gallery reports there are no images
        // and the grid has no cells.
        assertEquals(main.getString(R.string.msg_no_images), snackbarText());
        assertEquals(0, ((ViewGroup) view(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void galleryShowsNewestFirstInTwoColumnsAndTheSlideshowPagesAndOpensTheEditor() throws Exception {
        Device.grantPermissions();
        // Three solid pictures one minute apart; old is kept so its path can be matched against
        // the editor's arguments.
        File old = picture("old.png", solid(60, 40, RED), T);
        picture("mid.png", solid(60, 40, GREEN), T + 60_000);
        picture("new.png", solid(60, 40, BLUE), T + 120_000);
        start();
        click(R.id.imgGallery);
        Device.screenshot(main, "gallery");
        ViewGroup grid = (ViewGroup) view(R.id.recycler_view);
        // The four checks below place the cells on two columns: second beside first on the same
        // row, third under first in the next row.
        assertEquals(3, grid.getChildCount());
        View first = grid.getChildAt(0), second = grid.getChildAt(1), third = grid.getChildAt(2);
        assertEquals(first.getTop(), second.getTop());
        assertEquals(first.getRight(), second.getLeft());
        assertEquals(first.getLeft(), third.getLeft());
        assertEquals(first.getBottom(), third.getTop());
        // Newest first: the blue picture, modified last, fills the first cell.
        assertEquals(BLUE, pixel(((ImageView) first).getDrawable(), 0.5f, 0.5f));

        // A DOWN and an UP at the same point inside the second cell, that is a tap on the middle
        // picture.
        touch(grid, second.getLeft() + 20, second.getTop() + 20, second.getLeft() + 20, second.getTop() + 20);
        idle();
        // The slideshow is looked up by its tag, as it is not the fragment in the container.
        SlideshowFragment slideshow = (SlideshowFragment) main.getFragmentManager().findFragmentByTag("slideshow");
        ViewGroup show = (ViewGroup) slideshow.getView();
        // Slideshow children in order: name at index 0, modification date at 1, the image at 2.
        assertEquals("mid.png", ((TextView) show.getChildAt(0)).getText().toString());
        assertEquals(date(T + 60_000), ((TextView) show.getChildAt(1)).getText().toString());
        // In newest-first order the next picture after mid.png is old.png.
        button(show, ">").performClick();
        assertEquals("old.png", ((TextView) show.getChildAt(0)).getText().toString());
        assertEquals(date(T), ((TextView) show.getChildAt(1)).getText().toString());
        assertEquals(RED, pixel(((ImageView) show.getChildAt(2)).getDrawable(), 0.5f, 0.5f));

        button(show, "Edit").performClick();
        idle();
        // Edit removes the slideshow and replaces the container's fragment with the editor on the
        // picture shown.
        assertNull(main.getFragmentManager().findFragmentByTag("slideshow"));
        assertTrue(current() instanceof ImageEditorFragment);
        assertEquals(old.getPath(), current().getArguments().getString("imagePath"));
        assertEquals(RED, mainImage().getPixel(10, 10));
    }

    @Test
    public void editorToolsEachShowTheirBarsAndApplyTheirResultUntilReset() throws Exception {
        // A 400×300 quadrant picture: red top-left, green top-right, blue bottom-left, yellow
        // bottom-right.
        File source = picture("shot.png", quadrants(400, 300), T);
        openEditor(source);

        // Crop: a square, turned right and flipped, which together mirror the image on its diagonal.
        tab(R.id.cropView, R.id.mainCropTopBar, R.id.mainCropBottomBar, R.id.viewCropImage, R.id.subMainBar);
        subBar(R.id.imgCropRatioBar, R.id.subCropRatioBar);
        click(R.id.imgRation1By1);
        click(R.id.imgRotateRight);
        click(R.id.imgFlipHorizontally);
        click(R.id.imgFinishCroppedImage);
        shown(R.id.mainTopBar, R.id.mainBottomBar, R.id.viewMainImage, R.id.subMainBar);
        // The 1:1 crop of 400×300 keeps the full height, giving 300×300; transposing swaps the
        // green top-right and blue bottom-left quadrants while red stays top-left.
        Bitmap cropped = mainImage();
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertEquals(RED, cropped.getPixel(50, 50));
        assertEquals(BLUE, cropped.getPixel(250, 50));
        assertEquals(GREEN, cropped.getPixel(50, 250));

        // Scribble: a stroke that reset clears, then two strokes; undo, undo, redo brings back the first.
        tab(R.id.scribbleView, R.id.mainScribbleTopBar, R.id.mainScribbleBottomBar, R.id.viewScribbleImage,
                R.id.subHelpBar);
        // Touch coordinates below are in this canvas's own view coordinates, set by the 360×640
        // layout.
        View canvas = view(R.id.scribbleImageCanvas);
        // This first stroke is cleared by reset, so row 75 must still be red in the result.
        touch(canvas, 20, 75, 75, 75, 130, 75);
        click(R.id.imgScribbleResetClick);
        subBar(R.id.scribbleDefaultColor, R.id.subScribbleColorBar);
        click(R.id.imgColor2);
        subBar(R.id.imgScribbleBrushSizeBar, R.id.subScribbleBrushSizeBar);
        ((SeekBar) view(R.id.slider_thickness)).setProgress(10);
        subBar(R.id.imgScribbleBrushOpacityBar, R.id.subScribbleBrushOpacityBar);
        ((SeekBar) view(R.id.slider_alpha)).setProgress(128);
        // With alpha 128, a black stroke over red leaves red at about 255 − 128 = 127 and green
        // and blue at 0, which halfBlack checks below.
        touch(canvas, 20, 40, 75, 40, 130, 40);
        subBar(R.id.scribbleDefaultColor, R.id.subScribbleColorBar);
        click(R.id.imgColor9);
        touch(canvas, 20, 110, 75, 110, 130, 110);
        // The first undo removes the colour-9 stroke and the second the half-black one; redo
        // restores only the half-black one, so row 110 stays red.
        click(R.id.imgScribbleUndo);
        click(R.id.imgScribbleUndo);
        click(R.id.imgScribbleRedo);
        click(R.id.imgFinishScribbledImage);
        shown(R.id.mainTopBar, R.id.mainBottomBar, R.id.viewMainImage, R.id.subMainBar);
        Bitmap scribbled = mainImage();
        // Row 55 lies on the kept stroke while row 60 lies beyond it, so the stroke's edge falls
        // between them.
        int halfBlack = scribbled.getPixel(75, 40 + 15);
        assertEquals(127, Color.red(halfBlack), 2);
        assertEquals(0, Color.green(halfBlack) + Color.blue(halfBlack));
        assertEquals(RED, scribbled.getPixel(75, 40 + 20));
        assertEquals(RED, scribbled.getPixel(75, 75));
        assertEquals(RED, scribbled.getPixel(75, 110));
        assertEquals(BLUE, scribbled.getPixel(250, 50));

        // Text: the dialog adds a sticker in the chosen colour.
        tab(R.id.textView, R.id.mainTextTopBar, R.id.mainTextBottomBar, R.id.viewTextImage, R.id.subHelpBar);
        subBar(R.id.textDefaultColor, R.id.subTextColorBar);
        click(R.id.imgTextColorSelect8);
        click(R.id.imgTextAdd);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("WWW");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int textBlue = main.getColor(R.color.scribbleBlue);
        // Before Finish the text sticker is not yet in the main image, so no pixel has the chosen
        // blue.
        assertEquals(0, count(mainImage(), textBlue));
        click(R.id.imgFinishTextImage);
        assertTrue(count(mainImage(), textBlue) > 20);
        // Committing text leaves the earlier scribble untouched.
        assertEquals(halfBlack, mainImage().getPixel(75, 55));

        // Stickers: each button adds its own sticker; reset brings back the source image.
        Bitmap original = BitmapFactory.decodeFile(source.getPath());
        // Reset brings the main image back to the decoded source, undoing the crop, scribble and
        // text.
        click(R.id.imgRestMainImage);
        assertTrue(original.sameAs(mainImage()));
        Set<Integer> renders = new HashSet<>();
        for (int i = 1; i <= 18; i++) {
            tab(R.id.shapeView, R.id.mainStickersTopBar, R.id.mainStickersBottomBar, R.id.viewStickersImage,
                    R.id.subHelpBar);
            // Sticker buttons are found by resource name, imgLoadSticker1 to imgLoadSticker18.
            click(main.getResources().getIdentifier("imgLoadSticker" + i, "id", main.getPackageName()));
            click(R.id.imgFinishStickerImage);
            assertFalse(original.sameAs(mainImage()));
            renders.add(hash(mainImage()));
            click(R.id.imgRestMainImage);
        }
        // Eighteen different pixel hashes show that each button added a distinct sticker.
        assertEquals(18, renders.size());
        assertTrue(original.sameAs(mainImage()));

        click(R.id.imgBackToGallery);
        assertTrue(current() instanceof GalleryFragment);
    }

    @Test
    public void doneSavesTheEditScansItAndTheFinishScreenPreviewsSharesAndCyclesCredits() throws Exception {
        openEditor(picture("shot.png", quadrants(800, 600), T));
        // The 1:1 crop of 800×600 is 600×600, which the saved file's width confirms.
        crop(R.id.imgRation1By1);
        // The scribble canvas is fitted to the view; leaving it unused keeps the image's full size.
        tab(R.id.scribbleView);
        click(R.id.imgMainTopBackClick2);
        // The file name's digits must be a millisecond time taken between this moment and the end
        // of the save.
        long before = System.currentTimeMillis();
        click(R.id.imgFinishEditingClick);
        File file = onlyFile();
        // The prefix set in setUp, My Shot!, appears in the name as My_Shot_ followed by digits.
        assertTrue(file.getName(), file.getName().matches("My_Shot_\\d+\\.png"));
        long millis = Long.parseLong(file.getName().replaceAll("\\D", ""));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertEquals(600, BitmapFactory.decodeFile(file.getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the media scan request for the file just written.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        assertTrue(current() instanceof FinishFragment);
        Bitmap preview = ((BitmapDrawable) ((ImageView) view(R.id.finishedImageView)).getDrawable()).getBitmap();
        assertTrue(preview.sameAs(BitmapFactory.decodeFile(file.getPath())));
        click(R.id.btnShare);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the saved file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Credits, first visit: rate, in the store app or else on the store's web page.
        click(R.id.btnCredits);
        // With activity checks off, the store's market URI is recorded as started even though no
        // app handles it.
        assertEquals("market://details?id=com.weldanor.screenshotlite", next().getDataString());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checks on, starting an intent no activity resolves fails, so the market URI fails
        // and the http page, matched by the browser's filter, is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btnCredits);
        assertEquals("http://play.google.com/store/apps/details?id=com.weldanor.screenshotlite",
                next().getDataString());
        // Turned back off so the Instagram and Facebook intents are recorded without any
        // registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Second visit, back from the gallery: Instagram; third, back from Settings: Facebook. (Back is
        // the back stack's pop, as Activity.onBackPressed does; Robolectric's shadow of it only finishes.)
        click(R.id.btnGallery);
        assertTrue(current() instanceof GalleryFragment);
        // Returns to the finish screen, so the next credits click is its second visit.
        main.getFragmentManager().popBackStackImmediate();
        click(R.id.btnCredits);
        Intent instagram = next();
        assertEquals("http://instagram.com/_u/examplestudio", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
        click(R.id.llSettings);
        assertTrue(current() instanceof SettingsFragment);
        main.getFragmentManager().popBackStackImmediate();
        click(R.id.btnCredits);
        assertEquals("https://www.facebook.com/ExampleStudio/", next().getDataString());
        // Three visits cycle the mode back to where setUp put it.
        assertEquals(1, FinishFragment.creditsMode);
    }

    // ---- the rules they rest on

    @Test
    public void doneThatCannotSaveSaysSoAndKeepsTheEditorOpen() throws Exception {
        // No image: the scribble tool opens on an empty canvas, and Done has nothing to write.
        openEditor(new File(pictures, "missing.png"));
        // The missing file leaves nothing to scribble on, so the finished canvas is empty.
        tab(R.id.scribbleView);
        click(R.id.imgFinishScribbledImage);
        click(R.id.imgFinishEditingClick);
        assertTrue(current() instanceof ImageEditorFragment);
        // Done fails with this toast and keeps the editor rather than moving to the finish screen.
        assertEquals(main.getString(R.string.error_SSL1), ShadowToast.getTextOfLatestToast());

        // A folder that cannot be made: the edit stays for another try.
        AdsSettingsManager.directoryPath = new File(picture("blocker", solid(4, 4, RED), T), "shots").getPath();
        openEditor(picture("shot.png", quadrants(400, 300), T));
        crop(R.id.imgRation1By1);
        // Cleared so the toast checked below can only come from this save.
        ShadowToast.reset();
        click(R.id.imgFinishEditingClick);
        assertTrue(current() instanceof ImageEditorFragment);
        assertEquals(main.getString(R.string.error_SSL1), ShadowToast.getTextOfLatestToast());
        // The cropped 300-wide edit is still in the editor for another try.
        assertEquals(300, mainImage().getWidth());
    }

    @Test
    public void cropKeepsEachRatioAndAQuarterTurnSwapsTheSides() throws Exception {
        openEditor(picture("shot.png", quadrants(400, 300), T));
        // Each row: button, expected width, expected height for the 400×300 source. 16:9 keeps
        // width 400 and gives 400 × 9 / 16 = 225; 9:16 keeps height 300 and gives 300 × 9 / 16 =
        // 168.75, hence the tolerance of 1; 3:4 gives 225 × 300.
        double[][] ratios = {{R.id.imgRation16By9, 400, 225}, {R.id.imgRatio9By16, 168.75, 300},
                {R.id.imgRatio4By3, 400, 300}, {R.id.imgRatio3By4, 225, 300}, {R.id.imgRation1By1, 300, 300}};
        for (double[] ratio : ratios) {
            crop((int) ratio[0]);
            assertEquals(ratio[1], mainImage().getWidth(), 1);
            assertEquals(ratio[2], mainImage().getHeight(), 1);
            // Reset before the next ratio so each crop starts from the full source.
            click(R.id.imgRestMainImage);
        }
        crop(R.id.imgRation16By9);
        tab(R.id.cropView);
        click(R.id.imgRatioCustom);
        // A right turn of the 400×225 crop swaps its sides to 225×400; the bottom-left (blue)
        // comes to the top-left and the top-left (red) to the top-right.
        click(R.id.imgRotateRight);
        click(R.id.imgFinishCroppedImage);
        Bitmap turned = mainImage();
        assertEquals(225, turned.getWidth());
        assertEquals(400, turned.getHeight());
        assertEquals(BLUE, turned.getPixel(10, 10));
        assertEquals(RED, turned.getPixel(215, 10));
    }

    @Test
    public void scaleHelpersKeepTheAspectRatio() {
        ImageEditorFragment editor = new ImageEditorFragment();
        Bitmap tall = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        Bitmap square = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        // 1080×1920 fitted into 720 keeps height 720 and gives width 1080 × 720 / 1920 = 405.
        assertSize(405, 720, editor.scaleToFitSquare(tall, 720));
        assertSize(720, 405, editor.scaleToFitSquare(wide, 720));
        assertSize(720, 720, editor.scaleToFitSquare(square, 720));
        // 1920 × 740 / 1080 = 1315.5, kept as 1315; likewise 1920 × 660 / 1080 = 1173.3 gives 1173
        // below.
        assertSize(1315, 740, editor.scaleToHeight(wide, 740));
        assertSize(660, 1173, editor.scaleToWidth(tall, 660));
    }

    @Test
    public void outputTakesTheFormatAndQualityOfTheSettingsAndNothingIsSavedWithoutEdits() throws Exception {
        // Seeded random noise resists compression, so JPEG quality shows up in file size.
        File source = picture("noise.png", noise(200, 200), T);
        openEditor(source);
        click(R.id.imgFinishEditingClick);
        // With no edits Done writes nothing, not even the save folder.
        assertFalse(saved.exists());
        assertEquals(Uri.fromFile(source), current().getArguments().getParcelable("imagePath"));

        // Each row: format setting, quality setting, expected extension, MIME type read back from
        // the file's header.
        Object[][] formats = {{1, 3, ".png", "image/png"}, {2, 1, ".jpg", "image/jpeg"},
                {2, 3, ".jpg", "image/jpeg"}, {3, 3, ".webp", "image/webp"}};
        long[] sizes = new long[formats.length];
        for (int i = 0; i < formats.length; i++) {
            AdsSettingsManager.imageFormat = (Integer) formats[i][0];
            AdsSettingsManager.imageQuality = (Integer) formats[i][1];
            openEditor(source);
            crop(R.id.imgRation1By1);
            click(R.id.imgFinishEditingClick);
            // Deleting each file after checking keeps exactly one file in the folder for the next
            // row.
            File file = onlyFile();
            assertTrue(file.getName(), file.getName().endsWith((String) formats[i][2]));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            assertEquals(formats[i][3], options.outMimeType);
            sizes[i] = file.length();
            file.delete();
        }
        // JPEG at quality 3 must come out larger than at quality 1.
        assertTrue(Arrays.toString(sizes), sizes[2] > sizes[1]);
    }

    // ---- helpers

    private void start() {
        // setup() takes the activity through create, start and resume so its first screen is
        // shown.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Opens the editor on the file as the slideshow's Edit does, and lays the window out. */
    private void openEditor(File image) {
        // Later calls reuse the running activity and only swap the fragment.
        if (main == null) {
            Device.grantPermissions();
            start();
        }
        ImageEditorFragment editor = new ImageEditorFragment();
        Bundle args = new Bundle();
        args.putString("imagePath", image.getPath());
        editor.g(args);
        main.f().a().a(MainActivity.TAG).b(R.id.fragment_container, editor).b();
        // Lays the window out so the editor's views have real sizes before any tool is used.
        layout();
    }

    private void crop(int ratioButton) {
        tab(R.id.cropView);
        // Opens the ratio bar, whose buttons are not reachable until it is shown.
        click(R.id.imgCropRatioBar);
        click(ratioButton);
        click(R.id.imgFinishCroppedImage);
    }

    /** Opens a tool tab and checks that its views are shown and the main image is not. */
    private void tab(int tab, int... shown) {
        click(tab);
        layout();
        shown(shown);
        // Each tool tab hides the main image view while its own views are up.
        assertEquals(View.GONE, view(R.id.viewMainImage).getVisibility());
    }

    private void subBar(int button, int bar) {
        click(button);
        shown(bar);
    }

    private void shown(int... ids) {
        for (int id : ids) {
            // The resource entry name labels a failure with the view that was not visible.
            assertEquals(main.getResources().getResourceEntryName(id), View.VISIBLE, view(id).getVisibility());
        }
    }

    private void layout() {
        // Runs posted work first so the views measured are the ones now on screen.
        idle();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        // The same fixed 360×640 size as Device.screenshot, so canvas fitting and touch
        // coordinates stay the same from run to run.
        root.layout(0, 0, 360, 640);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        // The fragment now shown in the container; it changes as the user navigates.
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private void click(int id) {
        // Idling afterwards runs work the click posted, such as fragment transactions, before the
        // next check.
        view(id).performClick();
        idle();
    }

    private Intent next() {
        // Takes the next recorded started activity off Robolectric's queue, or null if none.
        return shadowOf(main).getNextStartedActivity();
    }

    private String snackbarText() {
        return ((TextView) view(R.id.snackbar_text)).getText().toString();
    }

    private Bitmap mainImage() {
        // The main image view is expected to hold a BitmapDrawable; its bitmap is the current
        // edit.
        return ((BitmapDrawable) ((ImageView) view(R.id.mainImageCanvas)).getDrawable()).getBitmap();
    }

    private File onlyFile() {
        File[] files = saved.listFiles();
        // Fails unless exactly one file was saved.
        assertEquals(1, files.length);
        return files[0];
    }

    private static View button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views whose text contains the given text; the first match is used and an empty
        // result throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** DOWN at the first point, MOVE through the middle ones, UP at the last. */
    private static void touch(View view, float... xy) {
        // Points come as x,y pairs; an odd trailing value is ignored. Two points give only DOWN
        // and UP, a tap.
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 10 ms per point so the gesture advances in time.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, xy[2 * i], xy[2 * i + 1], 0));
        }
    }

    private static String date(long millis) {
        // The slideshow's date layout in English, for comparing with its date text.
        return new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private File picture(String name, Bitmap bitmap, long modified) throws Exception {
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery orders pictures by this modification time.
        file.setLastModified(modified);
        return file;
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Red, green / blue, yellow. */
    private static Bitmap quadrants(int w, int h) {
        Bitmap bitmap = solid(w, h, RED);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Each row: colour, left, top. For 400×300, green covers x 200 to 400 and y 0 to 150.
        int[][] rest = {{GREEN, w / 2, 0}, {BLUE, 0, h / 2}, {YELLOW, w / 2, h / 2}};
        for (int[] q : rest) {
            paint.setColor(q[0]);
            canvas.drawRect(q[1], q[2], q[1] + w / 2f, q[2] + h / 2f, paint);
        }
        return bitmap;
    }

    private static Bitmap noise(int w, int h) {
        // Fixed seed, so the same pixels and file sizes come out on every run.
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // 0xFF000000 makes every pixel opaque while the low 24 bits take random RGB.
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        return bitmap;
    }

    private static int pixel(Drawable drawable, float fx, float fy) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Fractions of the size pick the pixel: 0.5 on a 60×40 bitmap reads (30, 20).
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int p : pixels(bitmap)) {
            // Counts exact ARGB matches only, so blended edge pixels are not counted.
            n += p == color ? 1 : 0;
        }
        return n;
    }

    private static int hash(Bitmap bitmap) {
        // Equal pixel arrays give equal hashes, so differing hashes mean differing renders.
        return Arrays.hashCode(pixels(bitmap));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width packs rows end to end in the array.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Expected width and height come first in the argument list.
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
