/*
 * Drives the page's file input end to end. A chrome client's file chooser call opens the upload
 * dialog, a tap starts a picker or the camera, and a faked result is fed back. A fake media store,
 * made fresh before each test, records every file the app inserts. Each test then checks that the
 * page got exactly one answer: either content URIs for rows holding the picked paths, or null.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.dialog.FileUploadDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import droidninja.filepicker.FilePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * This holds every value the page's callback got since the last input() call. pageGot expects
     * exactly one, so a missing or repeated answer fails.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private Media media;

    /** The device's media store: one row (table and path) per file. */
    public static class Media extends ContentProvider {
        /**
         * The index is the row id, and each entry is the table URI, a space and the file path.
         */
        final List<String> rows = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            // Takes args[0] as the file path whatever the where clause says, so a lookup needs one
            // selection argument. A stored path gives one row with its index as _id; anything else
            // gives an empty cursor.
            int id = rows.indexOf(uri + " " + args[0]);
            if (id >= 0) c.addRow(new Object[]{id});
            return c;
        }
        public Uri insert(Uri uri, ContentValues values) {
            // Always appends, even for a path already stored. The id returned is the new index, so
            // a test's first insert gets id 0.
            rows.add(uri + " " + values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Registers Media under the media store authority, so the app's MediaStore queries and
        // inserts reach it.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The page's file input (the chrome client's file chooser call); gives the dialog shown. */
    private FileUploadDialog input(final int mode) {
        answers.clear();
        // With no local browser, the X5 browser's chrome client gets the call; both callbacks
        // store the answer in answers.
        if (page().getLocalBrowser() != null) {
            page().getLocalBrowser().getLocalBrowserChromeClient().onShowFileChooser(webView(), new ValueCallback<Uri[]>() {
                public void onReceiveValue(Uri[] value) {
                    answers.add(value);
                }
            }, new FileChooserParams() {
                // Only the mode carries a value; accept types, capture, title, hint and intent are
                // all empty.
                public int getMode() { return mode; }
                public String[] getAcceptTypes() { return null; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            });
        } else {
            page().getX5Browser().getX5BrowserChromeClient().onShowFileChooser(page().getX5Browser(), new com.tencent.smtt.sdk.ValueCallback<Uri[]>() {
                public void onReceiveValue(Uri[] value) {
                    answers.add(value);
                }
            }, new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
                public int getMode() { return mode; }
            });
        }
        idle();
        FileUploadDialog dialog = (FileUploadDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps a choice of the dialog; gives the activity the app started for it. */
    private IntentForResult choose(FileUploadDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
        // Every choice, cancel included, must close the dialog.
        assertFalse(dialog.isShowing());
        // Null when the choice started no activity, as with cancel.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Checks the picker intent, then delivers RESULT_OK with the paths under SELECTED_PHOTOS,
     * which is the key for videos too.
     */
    private void picked(IntentForResult picker, int max, boolean images, String... paths) {
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // A missing max_count reads 0, which never matches 1 or Integer.MAX_VALUE.
        assertEquals(max, picker.intent.getIntExtra("max_count", 0));
        // Each default is the opposite of the expected value, so a missing images or videos extra
        // fails instead of passing.
        assertEquals(images, picker.intent.getBooleanExtra("images", !images));
        assertEquals(!images, picker.intent.getBooleanExtra("videos", images));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(paths))));
        idle();
    }

    /** The one answer the page got: the media store rows of its files, or nothing (null base). */
    private void pageGot(Uri base, String... paths) {
        assertEquals(1, answers.size());
        if (base == null) assertNull(answers.get(0));
        else assertEquals(paths.length, answers.get(0).length);
        for (int i = 0; i < paths.length; i++) {
            long id = ContentUris.parseId(answers.get(0)[i]);
            assertEquals(ContentUris.withAppendedId(base, id), answers.get(0)[i]);
            // Checks table and path together. The answer for /sdcard/b.png must be an images-table
            // URI whose row reads the images URI, a space and /sdcard/b.png.
            assertEquals(base + " " + paths[i], media.rows.get((int) id));
        }
    }

    @Test
    public void singleInputOffersTheDialogAndTheChosenPhotoReachesThePage() {
        // One pass per webViewType value; input() uses whichever browser the page then has.
        for (String engine : new String[]{"0", "1"}) {
            // Shuts down the previous pass's activity before the next start.
            if (controller != null) controller.pause().stop().destroy();
            config.webViewType = engine;
            start();
            picked(choose(input(FileChooserParams.MODE_OPEN), R.id.upload_photo), 1, true, "/sdcard/DCIM/a" + engine + ".jpg");
            pageGot(IMAGES, "/sdcard/DCIM/a" + engine + ".jpg");
        }
    }

    @Test
    public void multipleInputReturnsSeveralPhotosOrVideos() {
        start();
        picked(choose(input(FileChooserParams.MODE_OPEN_MULTIPLE), R.id.upload_photo), Integer.MAX_VALUE, true, "/sdcard/a.jpg", "/sdcard/b.png");
        pageGot(IMAGES, "/sdcard/a.jpg", "/sdcard/b.png");

        // The video choice sets videos and clears images, and its answers must sit under the video
        // table.
        picked(choose(input(FileChooserParams.MODE_OPEN_MULTIPLE), R.id.upload_video), Integer.MAX_VALUE, false, "/sdcard/c.mp4", "/sdcard/d.3gp");
        pageGot(VIDEOS, "/sdcard/c.mp4", "/sdcard/d.3gp");
        picked(choose(input(FileChooserParams.MODE_OPEN), R.id.upload_video), 1, false, "/sdcard/c.mp4");
        pageGot(VIDEOS, "/sdcard/c.mp4");
        // Five picks give four rows: a.jpg, b.png, c.mp4 and d.3gp. Since insert always adds a
        // row, the second pick of /sdcard/c.mp4 must reuse its row through query.
        assertEquals(4, media.rows.size());
    }

    @Test
    public void cameraReturnsTheNewPhotoOnceAllowed() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents match only filters that carry CATEGORY_DEFAULT, so the fake camera
        // needs it to answer the capture intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        start();

        // Before permission is granted, the camera choice answers the page with nothing and asks
        // for the camera permission.
        assertEquals(258, choose(input(FileChooserParams.MODE_OPEN), R.id.upload_camera).requestCode);
        pageGot(null);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentForResult shot = choose(input(FileChooserParams.MODE_OPEN), R.id.upload_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through a content URI from the app's file provider.
        assertEquals("com.telvolio.kbreqrp.droidninja.filepicker.provider", out.getAuthority());
        // The page gets no answer until the camera's result arrives.
        assertTrue(answers.isEmpty());
        // The result has null data, as with a camera that writes to EXTRA_OUTPUT, so the app must
        // take the photo from the file it named.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        // The photo is the test's only row, id 0. Skipping the images URI and its space leaves the
        // file path.
        File photo = new File(media.rows.get(0).substring(IMAGES.toString().length() + 1));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(photo.isFile() && photo.getName().endsWith(".jpg") && photo.getName().equals(out.getLastPathSegment()));
        pageGot(IMAGES, photo.getPath());
    }

    @Test
    public void cancelOrBackAnswersThePageWithNothingAndTheNextInputWorks() {
        start();
        FileUploadDialog dialog = input(FileChooserParams.MODE_OPEN);
        // Cancel closes the dialog without starting an activity and answers null.
        assertNull(choose(dialog, R.id.upload_cancel));
        pageGot(null);

        dialog = input(FileChooserParams.MODE_OPEN_MULTIPLE);
        // Back closes the dialog the same way and must also answer null.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        pageGot(null);

        IntentForResult picker = choose(input(FileChooserParams.MODE_OPEN), R.id.upload_photo);
        // A cancelled picker still answers the page, with null.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        pageGot(null);

        // After three null answers, a new input still opens and delivers a photo.
        picked(choose(input(FileChooserParams.MODE_OPEN), R.id.upload_photo), 1, true, "/sdcard/f.jpg");
        pageGot(IMAGES, "/sdcard/f.jpg");
    }
}
