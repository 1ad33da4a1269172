/*
 * Stand-in for the Apollo client SDK's listener interface: MCFactory hands every message it
 * receives to each registered listener.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

public interface IMessageListener {
    boolean onMessage(SealedMessage sealedMessage);
}
