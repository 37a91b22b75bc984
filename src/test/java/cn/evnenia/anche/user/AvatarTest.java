/*
 * Drives the change of head image from the user centre through the system picker, the crop screen
 * and the upload, checking each intent passed between them. Results go back through receiveResult
 * in the order the centre starts activities, so each getNextStartedActivity call returns the
 * intent of the step just taken. The media store is prepared before the crop result arrives,
 * because the centre writes the cropped picture there and the upload reads it back. Native
 * graphics mode gives real bitmaps, so a pixel of the shown image can be checked.
 */
package cn.evnenia.anche.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;

/** Replacing the head image: picking or taking a picture, cropping it, uploading it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTestCase {

    @Test
    public void aPickedPictureIsCroppedUploadedAndShown() throws Exception {
        final Map<String, Object> user = newUser();
        final UserActivity centre = UserCentreTest.openCentre();
        File picture = new File(centre.getCacheDir(), "picked.png");
        // The picture is a solid red 400 by 300 image. After cropping, upload and loading, its
        // centre pixel must still have a red component above 200.
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        centre.findViewById(R.id.user_head).performClick();
        // Dialog item 0 leads to the picker, as the ACTION_PICK check shows; item 1, used at the
        // end, leads to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file's Uri comes back as the result data, and the centre turns it into the
        // absolute path it passes to the crop screen.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(centre).getNextStartedActivity();
        assertEquals(picture.getAbsolutePath(), crop.getStringExtra("path"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.gl_modify_avatar_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // the media store keeps the cropped picture that the upload then reads
        ShadowContentResolver media = shadowOf(centre.getContentResolver());
        // The shadow pre-increments this id, so starting from 0 the first insert gets 1. That puts
        // the cropped picture at EXTERNAL_CONTENT_URI/1.
        media.setNextDatabaseIdForInserts(0);
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        media.registerOutputStream(stored, saved);
        // Each read of that Uri opens a new stream over whatever bytes have been written to it so
        // far.
        media.registerInputStreamSupplier(stored, () -> new ByteArrayInputStream(saved.toByteArray()));
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // HeadUrl changes from the empty string once the backend has stored the upload.
        waitFor(() -> !"".equals(user.get("HeadUrl")));
        assertTrue(((String) user.get("HeadUrl")).startsWith(backend.url() + "/files/"));
        final ImageView head = (ImageView) centre.findViewById(R.id.user_head);
        // The head image loads after the URL is set, so the test waits for a BitmapDrawable whose
        // centre pixel is mostly red.
        waitFor(() -> {
            Drawable shown = head.getDrawable();
            return shown instanceof BitmapDrawable && Color.red(((BitmapDrawable) shown).getBitmap().getPixel(
                    ((BitmapDrawable) shown).getBitmap().getWidth() / 2, ((BitmapDrawable) shown).getBitmap().getHeight() / 2)) > 200;
        });

        // a photo taken with the camera goes to the crop screen too
        centre.findViewById(R.id.user_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(centre).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result has no data, so the centre falls back on the Uri it put in
        // EXTRA_OUTPUT, and the crop path equals that Uri's path.
        shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(photo.getPath(), shadowOf(centre).getNextStartedActivity().getStringExtra("path"));
    }
}
