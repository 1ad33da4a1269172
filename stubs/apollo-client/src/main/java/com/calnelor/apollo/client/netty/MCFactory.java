/*
 * Stand-in for the Apollo client SDK's connection factory. It keeps one connected instance per
 * clientUserId and address. Messages travel as one JSON object per line over TCP: the first line
 * announces the clientUserId, then a reader thread hands each incoming message to every listener.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCFactory {
    private static final Map<String, MCFactory> INSTANCES = new ConcurrentHashMap<>();

    private final List<IMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Socket socket;
    private final Writer writer;

    private MCFactory(String clientUserId, String host, int port) throws IOException {
        socket = new Socket(host, port);
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        SealedMessage.Header hello = new SealedMessage.Header();
        hello.setRequestName("connect");
        hello.setClientUserId(clientUserId);
        SealedMessage msg = new SealedMessage();
        msg.setHeader(hello);
        sendMessage(msg);
        Thread reader = new Thread(this::read, "apollo-reader-" + clientUserId);
        reader.setDaemon(true);
        reader.start();
    }

    public static MCFactory getInstance(String clientUserId, String host, int port) {
        return INSTANCES.computeIfAbsent(clientUserId + "@" + host + ":" + port, key -> {
            try {
                return new MCFactory(clientUserId, host, port);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot connect to the platform at " + host + ":" + port, e);
            }
        });
    }

    public void registerListener(IMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void sendMessage(SealedMessage message) {
        try {
            writer.write(JacksonUtil.getInstance().toJson(message) + "\n");
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    SealedMessage message = JacksonUtil.getInstance().fromJson(line, SealedMessage.class);
                    for (IMessageListener listener : listeners) {
                        listener.onMessage(message);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
