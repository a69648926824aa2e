/*
 * Part of the phone stand-in: the camera and the file picker. They answer the app's newest request
 * for a photo or a file as the OS would: the camera writes a JPEG to the file the app named, the
 * picker hands back the Uri of a file on this machine.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

public class Picker {

    /**
     * Answers the camera (with a new photo, or the file at path) or the file picker (with the file
     * at path) that the activity is waiting for; returns what was done.
     */
    public static String answer(Activity activity, String path) {
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        String action = request == null ? "" : String.valueOf(request.intent.getAction());
        File file = path.isEmpty() ? null : new File(path).getAbsoluteFile();
        Intent result = new Intent();
        String done;
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            // The app keeps the file it asked the camera to fill as a "file:" Uri.
            File photo = new File(Uri.parse(ReflectionHelpers.getField(activity, "mCurrentPhotoPath")).getPath());
            try {
                if (file == null) {
                    BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                    for (int x = 0; x < 320; x++) {
                        for (int y = 0; y < 240; y++) image.setRGB(x, y, new Color(x * 255 / 320, y * 255 / 240, 128).getRGB());
                    }
                    ImageIO.write(image, "jpg", photo);
                } else if (file.isFile()) {
                    Files.copy(file.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    return "(no file " + path + ")";
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            done = "(photo taken: " + photo + ")";
        } else if (action.equals(Intent.ACTION_GET_CONTENT)) {
            if (file == null || !file.isFile()) return "(the file picker needs a file: file PATH)";
            result.setData(Uri.fromFile(file));
            done = "(picked " + file + ")";
        } else {
            return "(no camera or file picker is open)";
        }
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return done;
    }
}
