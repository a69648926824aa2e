/*
 * Stand-in for the Thai national-ID card reader SDK (rd.nalib; a closed library that no registry
 * serves) and its reader. Written from its callers in this project. The device has one reader,
 * which lists itself and holds the card that the phone stand-in puts in it (its '#'-separated
 * text and its photo). The licence check always refuses: the library does not open, and every
 * call behind it answers as a reader without a licence would, with the no-licence code -2.
 */
package rd.nalib;

import android.content.Context;

import java.util.ArrayList;

/**
 * The card-reader library. Results come back through the {@link ResponseListener} before each
 * call returns.
 */
public class NA {
    /** The reader has no licence. */
    public static final int NO_LICENSE = -2;
    /** No card in the reader. */
    public static final int NO_CARD = -16;
    private static final String SOFTWARE_INFO = "Card reader library stand-in (no licence)";
    private static final String READER = "USB Smart Card Reader";

    /** The card in the reader, or null. */
    private static String cardText;
    private static byte[] cardPhoto;

    private ResponseListener listener;

    public NA(Context context) {
    }

    /** Puts a card in the reader (null text: takes it out). */
    public static void insertCard(String text, byte[] photo) {
        cardText = text;
        cardPhoto = text == null ? null : photo;
    }

    /** The readers attached to the device. */
    protected static ArrayList<String> readers() {
        ArrayList<String> readers = new ArrayList<>();
        readers.add(READER);
        return readers;
    }

    /** The text of the card in the reader, or null when there is none. */
    protected static String readCardText() {
        return cardText;
    }

    protected static byte[] readCardPhoto() {
        return cardPhoto;
    }

    public void setListenerNA(ResponseListener listener) {
        this.listener = listener;
    }

    /** The licence file is never accepted. */
    public int openLibNA(String licenseFilePath) {
        if (listener != null) {
            listener.onOpenLibNA(NO_LICENSE);
        }
        return NO_LICENSE;
    }

    public int getSoftwareInfoNA(String[] data) {
        data[0] = SOFTWARE_INFO;
        return 0;
    }

    /** There is no licence to describe, so data[0] stays unset. */
    public int getLicenseInfoNA(String[] data) {
        return NO_LICENSE;
    }

    /** Listing needs no licence: the answer is the number of readers. */
    public int getReaderListNA(int flags) {
        ArrayList<String> readers = readers();
        if (listener != null) {
            listener.onGetReaderListNA(readers, readers.size());
        }
        return readers.size();
    }

    public int selectReaderNA(String reader) {
        if (listener != null) {
            listener.onSelectReaderNA(NO_LICENSE);
        }
        return NO_LICENSE;
    }

    public int deselectReaderNA() {
        return NO_LICENSE;
    }

    public int connectCardNA() {
        return cardText == null ? NO_CARD : NO_LICENSE;
    }

    public int getNIDTextNA() {
        if (listener != null) {
            listener.onGetNIDTextNA("", NO_LICENSE);
        }
        return NO_LICENSE;
    }

    public int getNIDPhotoNA() {
        if (listener != null) {
            listener.onGetNIDPhotoNA(null, NO_LICENSE);
        }
        return NO_LICENSE;
    }

    public int disconnectCardNA() {
        return NO_LICENSE;
    }

    public int closeLibNA() {
        return NO_LICENSE;
    }

    /** The licence server always refuses. */
    public int updateLicenseFileNA() {
        if (listener != null) {
            listener.onUpdateLicenseFileNA(NO_LICENSE);
        }
        return NO_LICENSE;
    }
}
