/*
 * Holds the parsed result of one ping run as public fields. The constructor sets every string
 * field to the same pooled value, sets alive to false and gives times a new empty list, so none of
 * them starts as null before a parser fills them in.
 */
package vng.com.gtsdk.core.model;

import strings.pool.StringLookup;

import java.util.ArrayList;

public class PingParserInfo {
    public String host;
    public String numbericHost;
    public boolean alive;
    public String output;
    public String time;
    public ArrayList<String> times;
    public String min;
    public String avg;
    public String max;
    public String stddev;
    public String packetLoss;

    public PingParserInfo() {

        this.host = StringLookup.lookup(1);
        this.numbericHost = StringLookup.lookup(1);
        this.alive = false;
        this.output = StringLookup.lookup(1);
        this.time = StringLookup.lookup(1);
        this.times = new ArrayList<String>();
        this.min = StringLookup.lookup(1);
        this.max = StringLookup.lookup(1);
        this.avg = StringLookup.lookup(1);
        this.stddev = StringLookup.lookup(1);
        this.packetLoss = StringLookup.lookup(1);
    }
}
