/*
 * Runs ImageEditActivitty on a small PNG written to the cache directory and passed by path in the
 * imagePath extra that editorFor builds. The first test rotates, saves, and checks the result
 * extras and the saved file, then opens a second editor and closes it without saving. The second
 * test hands the editor a crop error result directly and checks the toast. Both outcomes of the
 * editor use RESULT_OK, and the boolean Result extra tells a save from a close.
 */
package com.quavodor.application.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quavodor.R;
import com.quavodor.testsupport.TestHost;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The image editor the doubt and question screens open for a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {

    @Before
    public void setUp() {
        TestHost.pointAppAtServer();
    }

    private static Intent editorFor(File image) {
        // Explicit intent to the editor, carrying the path of the image it loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivitty.class);
        intent.putExtra("imagePath", image.getPath());
        return intent;
    }

    @Test
    public void aRotatedImageIsSavedAndClosingReportsNothingSaved() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // 40 by 20 pixels, filled blue before it is written out as PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageEditActivitty editor = Robolectric.buildActivity(ImageEditActivitty.class, editorFor(photo)).setup().get();
        editor.findViewById(R.id.ivRightRotate).performClick();
        // One right-rotate click turns the preview by exactly 90 degrees, with zero tolerance.
        assertEquals(90f, editor.findViewById(R.id.ivToEdit).getRotation(), 0f);
        editor.findViewById(R.id.ivSave).performClick();

        // Saving finishes the editor at once with Result true.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("Result", false));
        // The edited image is written as image_edit.png in the app's external files directory; a
        // non-empty file shows it was written.
        File saved = new File(editor.getExternalFilesDir(null), "image_edit.png");
        assertTrue(saved.length() > 0);

        ImageEditActivitty closed = Robolectric.buildActivity(ImageEditActivitty.class, editorFor(photo)).setup().get();
        closed.findViewById(R.id.ivClose).performClick();
        // Closing also reports RESULT_OK; only Result false says nothing was saved, so callers
        // must read the extra.
        assertEquals(Activity.RESULT_OK, shadowOf(closed).getResultCode());
        assertFalse(shadowOf(closed).getResultIntent().getBooleanExtra("Result", true));
    }

    @Test
    public void aFailedCropShowsTheCropError() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A blank bitmap is enough here because the crop result is made up.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditActivitty editor = Robolectric.buildActivity(ImageEditActivitty.class, editorFor(photo)).setup().get();
        editor.findViewById(R.id.ivCrop).performClick();
        // The crop screen never runs; the intent it was started with is used to deliver a made-up
        // result.
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;

        // The crop library's error result carries the cause under "error".
        shadowOf(editor).receiveResult(crop, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("Image too small")));
        // The cause's message is shown unchanged, and the editor stays open.
        assertEquals("Image too small", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
