/*
 * Stand-in for the Thai national-ID card reader SDK (rd.nalib; a closed library that no registry
 * serves). Written from its callers in this project. Its licence check always refuses: the
 * library does not open, and every call answers as a reader without a licence would, with the
 * no-licence code -2.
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
    private static final String SOFTWARE_INFO = "Card reader library stand-in (no licence)";

    private ResponseListener listener;

    public NA(Context context) {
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

    public int getReaderListNA(int flags) {
        if (listener != null) {
            listener.onGetReaderListNA(new ArrayList<>(), NO_LICENSE);
        }
        return NO_LICENSE;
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
        return NO_LICENSE;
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
