/*
 * Stand-in for the Apollo client SDK's message builder: a receipt names the received message's
 * id, whether it was handled, and a text.
 */
package com.calnelor.apollo.client.utils;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.UUID;

public class SealedMessageBuilder {
    public static SealedMessage buildReceiptMessage(String clientUserId, SealedMessage received, boolean success, String text) {
        SealedMessage.Header header = new SealedMessage.Header();
        header.setMsgId(UUID.randomUUID().toString());
        header.setRequestName("receipt");
        header.setClientUserId(clientUserId);
        header.getOthers().put("receiptOf", received.getHeader() == null ? null : received.getHeader().getMsgId());
        header.getOthers().put("success", success);
        SealedMessage.Payload payload = new SealedMessage.Payload();
        payload.setObj(text);
        SealedMessage msg = new SealedMessage();
        msg.setHeader(header);
        msg.setPayload(payload);
        return msg;
    }
}
