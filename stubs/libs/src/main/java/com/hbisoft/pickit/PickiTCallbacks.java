/*
 * Stand-in for the PickiT library (com.hbisoft.pickit; not served by any registry): a small
 * working replacement written from its callers in this project.
 */
package com.hbisoft.pickit;

/**
 * Told, on the main thread, how a picked Uri is turned into a local file path.
 */
public interface PickiTCallbacks {
    /** The Uri names no local file, so its content is being copied into the app's cache. */
    void PickiTonUriReturned();

    /** The copy started. */
    void PickiTonStartListener();

    /** Percent of the copy done, when the size is known. */
    void PickiTonProgressUpdate(int progress);

    /** The local path (null on failure), where it came from, and why it failed. */
    void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason);
}
