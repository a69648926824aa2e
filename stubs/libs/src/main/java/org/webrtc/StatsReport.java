/*
 * Stand-in for org.webrtc.StatsReport of the WebRTC media engine (not served by any registry).
 * Written from its callers in this project.
 */
package org.webrtc;

/**
 * One set of named statistics of a peer connection, taken at one time.
 */
public class StatsReport {

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }
}
