/*
 * Stand-in for the FileLoader library (com.krishna.fileloader; not served by any registry): a
 * small working replacement written from its callers in this project.
 */
package com.krishna.fileloader.pojo;

/** The result of a load. */
public class FileResponse<T> {
    private final T body;

    public FileResponse(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }
}
