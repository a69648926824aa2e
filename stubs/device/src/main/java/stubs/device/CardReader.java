/*
 * Part of the phone stand-in: the ID-card reader. It puts a card (its '#'-separated text and its
 * photo) in the reader of the card-reader library stand-in, or takes it out. The library refuses
 * every licence, so tries of what comes after its licence check begin behind it: "opened" hands
 * the card-reader screen on top what the library would answer once opened (the reader list, the
 * reader selected, the card's text and photo), for the screen's next Select reader and Read.
 */
package stubs.device;

import android.app.Activity;
import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import rd.nalib.NA;
import rd.nalib.ResponseListener;

public class CardReader {

    /** "PHOTO|- TEXT" puts a card in (- : a plain photo), "out" takes it out, "opened" begins behind the licence check. */
    public static String command(Activity activity, String args) {
        if (args.equals("out")) {
            NA.insertCard(null, null);
            return "(card taken out)";
        }
        if (args.equals("opened")) {
            // The screens that read cards hold the library as NALibs.
            try {
                activity.getClass().getDeclaredField("NALibs");
            } catch (NoSuchFieldException e) {
                return "(no card-reader screen is open)";
            }
            ResponseListener listener = ReflectionHelpers.getField(activity, "responseListener");
            NA opened = new Opened(activity);
            opened.setListenerNA(listener);
            ReflectionHelpers.setField(activity, "NALibs", opened);
            return "(behind the licence check: the library answers as opened)";
        }
        String[] words = args.split(" ", 2);
        if (words.length < 2) return "(card PHOTO|- TEXT, card out or card opened)";
        insert(words[1], words[0].equals("-") ? null : new File(words[0]));
        return "(card in the reader)";
    }

    /** Puts a card with the text and the photo file (null: a plain photo) in the reader. */
    public static void insert(String text, File photo) {
        try {
            byte[] bytes;
            if (photo == null) {
                BufferedImage image = new BufferedImage(120, 150, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 120; x++) {
                    for (int y = 0; y < 150; y++) image.setRGB(x, y, (y > 40 && y < 110 && x > 30 && x < 90 ? Color.GRAY : Color.LIGHT_GRAY).getRGB());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                bytes = out.toByteArray();
            } else {
                bytes = Files.readAllBytes(photo.toPath());
            }
            NA.insertCard(text, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The library as it would answer once opened with a licence: it reads the card in the reader. */
    private static class Opened extends NA {
        private ResponseListener listener;

        Opened(Context context) {
            super(context);
        }

        @Override
        public void setListenerNA(ResponseListener listener) {
            super.setListenerNA(listener);
            this.listener = listener;
        }

        @Override
        public int selectReaderNA(String reader) {
            int result = readers().contains(reader) ? 0 : -3;
            listener.onSelectReaderNA(result);
            return result;
        }

        @Override
        public int connectCardNA() {
            return readCardText() == null ? NO_CARD : 0;
        }

        @Override
        public int getNIDTextNA() {
            listener.onGetNIDTextNA(readCardText(), 0);
            return 0;
        }

        @Override
        public int getNIDPhotoNA() {
            listener.onGetNIDPhotoNA(readCardPhoto(), 0);
            return 0;
        }

        @Override
        public int deselectReaderNA() {
            return 0;
        }

        @Override
        public int disconnectCardNA() {
            return 0;
        }

        @Override
        public int closeLibNA() {
            return 0;
        }
    }
}
