/*
 * Stand-in for the FileLoader library (com.krishna.fileloader; not served by any registry): a
 * small working replacement written from its callers in this project.
 */
package com.krishna.fileloader.request;

/** One load, handed back to the listener with its result. */
public class FileLoadRequest {
}
