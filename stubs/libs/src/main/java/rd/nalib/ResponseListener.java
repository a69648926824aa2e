/*
 * Stand-in for the Thai national-ID card reader SDK (rd.nalib; a closed library that no registry
 * serves). Written from its callers in this project. Its licence check always refuses: the
 * library does not open, and every call answers as a reader without a licence would, with the
 * no-licence code -2.
 */
package rd.nalib;

import java.util.ArrayList;

/**
 * Results of the library's calls, each with its result code (0 success, -2 no licence).
 */
public interface ResponseListener {
    void onOpenLibNA(int responseCode);

    void onGetReaderListNA(ArrayList<String> readers, int responseCode);

    void onSelectReaderNA(int responseCode);

    void onGetNIDNumberNA(String number, int responseCode);

    void onGetNIDTextNA(String text, int responseCode);

    void onGetNIDPhotoNA(byte[] photo, int responseCode);

    void onUpdateLicenseFileNA(int responseCode);
}
