/*
 * Stand-in for org.webrtc.NetworkMonitorAutoDetect of the WebRTC Android library, which can't be had here: only the
 * ConnectionType enum, with the constants the calling SDK maps its native connection codes to.
 */
package org.webrtc;

public class NetworkMonitorAutoDetect {
    public enum ConnectionType {
        CONNECTION_UNKNOWN,
        CONNECTION_ETHERNET,
        CONNECTION_WIFI,
        CONNECTION_4G,
        CONNECTION_3G,
        CONNECTION_2G,
        CONNECTION_BLUETOOTH,
        CONNECTION_NONE
    }
}
