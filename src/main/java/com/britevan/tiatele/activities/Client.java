/*
 * An AsyncTask that opens a TCP connection, sends one 'y' character, pauses, then reads one line
 * of JSON and shows it in a TextView. doInBackground does the network work off the UI thread, and
 * onPostExecute writes the result on the UI thread. The response stays an empty string when any
 * step fails.
 */
package com.britevan.tiatele.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Client extends AsyncTask<Void, Void, String> {

    String dstAddress;
    int dstPort;
    TextView textResponse;
    String response = "";

    Client(String addr, int port, TextView textResponse) {
        dstAddress = addr;
        dstPort = port;
        this.textResponse = textResponse;
    }

    @Override
    protected String doInBackground(Void... arg0) {

        try {
            InetAddress serverAddr = InetAddress.getByName(dstAddress);
            try (Socket socket = new Socket()) {
            // Connection attempts time out after 5000 ms; the IOException this throws is caught
            // below, leaving the response empty.
            socket.connect(new InetSocketAddress(serverAddr, dstPort), 5000);

            if (socket.isConnected()) {
                Log.d("A&D", "Socket Connected");
            }

            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print('y');
            out.flush();
            Log.d("A&D", "printy:before ");

            // No code in this class calls notify, so this waits the full 5 seconds unless
            // interrupted, giving the server time to answer; an interruption is silently ignored.
            synchronized (this) {
                try {
                    this.wait(5000);
                } catch (InterruptedException ex) {
                }
            }

            Log.d("A&D", "printy:after ");
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            JSONObject json = null;
            try {
                // Only the first line is read, and readLine blocks until a newline arrives or the
                // server closes. Text that is not valid JSON is logged and leaves the response
                // empty.
                String line = input.readLine();
                if (line != null) {
                    json = new JSONObject(line);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                response=json.toString();
                Log.d("A&D", "doInBackground: " + json.toString());
            }
            out.close();
            input.close();
            socket.close();
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Shows the field response, which holds the same value that doInBackground returned as
        // result.
        textResponse.setText(response);
        super.onPostExecute(result);
    }

}
