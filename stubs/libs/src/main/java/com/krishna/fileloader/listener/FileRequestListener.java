/*
 * Stand-in for the FileLoader library (com.krishna.fileloader; not served by any registry): a
 * small working replacement written from its callers in this project.
 */
package com.krishna.fileloader.listener;

import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

/** Told on the main thread how a load ended. */
public interface FileRequestListener<T> {
    void onLoad(FileLoadRequest request, FileResponse<T> response);

    void onError(FileLoadRequest request, Throwable t);
}
