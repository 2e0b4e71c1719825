// Stand-in for the pingback library: older entry point, sends through PingbackSender.
package com.evrovan.pingbacktool;

import java.util.Map;

/** Event pings, sent the same way as {@link PingbackSender#sendEvent}. */
public final class PingbackTool {
    private PingbackTool() {
    }

    public static void onEvent(String event, Map<String, ?> params) {
        PingbackSender.sendEvent(event, params);
    }

    public static void sendEvent(String event, Map<String, ?> params) {
        PingbackSender.sendEvent(event, params);
    }
}
