package com.britevan.tiatele.utilities;

import android.util.Log;

import com.britevan.tiatele.app.TiaPerpheralApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends time-stamped lines to the app's log file (log.txt in its files folder), used to trace
 * BLE device traffic.
 */
public class LogWriter {

    private final File logFile;

    public LogWriter() {
        logFile = new File(TiaPerpheralApp.appContext.getFilesDir(), "log.txt");
    }

    public synchronized void writeToFile(String data) {
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append(Utils.getDateTime()).append(" ").append(data).append("\n");
        } catch (IOException e) {
            Log.e("LogWriter", "writeToFile: " + e.getMessage());
        }
    }
}
