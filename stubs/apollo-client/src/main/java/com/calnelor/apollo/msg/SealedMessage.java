/*
 * Stand-in for the Apollo client SDK's message type (the platform maker's SDK is served by no
 * registry). Only the members that rtmart calls, plus what the line-per-message wire needs.
 */
package com.calnelor.apollo.msg;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class SealedMessage {
    private Header header;
    private Payload payload;

    @Data
    public static class Header {
        private String msgId;
        private String requestName;
        private String clientUserId;
        private Map<String, Object> others = new HashMap<>();
    }

    @Data
    public static class Payload {
        private Object obj;
    }
}
