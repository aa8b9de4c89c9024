/*
 * Plain holder of public ping settings and result fields, with no logic.
 */
package vng.com.gtsdk.core.model;

public class PingInfo {
    public String mName;
    public int mID;
    public int packet;
    public int packetSize;
    public long period;
    public int ping;
}
