/*
 * Base for tests that run the whole service. Before the Spring context exists, it launches the
 * platform program from stubs/platform/ApolloPlatform.java as a child JVM, waits until its
 * /received list answers, and registers its HTTP address and TCP port as properties. Subclasses
 * then push messages or call endpoints and poll the program's record list through awaitRecord and
 * its wrappers. The process and the static address are shared by every test class in the JVM.
 */
package com.calnelor.rtmart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.rtmart.utils.CommonTools;
import com.calnelor.rtmart.utils.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.Predicate;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the platform stand-in (stubs/platform/ApolloPlatform.java) once, on free ports, as the
 * README starts it, and points the service at it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class PlatformTestBase {
    protected static String platform;
    private static int tcpPort;

    /**
     * Runs before each context is built; the suppliers read the statics after startPlatform has
     * set them.
     */
    @DynamicPropertySource
    static void platformProperties(DynamicPropertyRegistry registry) throws Exception {
        startPlatform();
        registry.add("platform.http", () -> platform);
        registry.add("platform.tcp-port", () -> tcpPort);
    }

    /**
     * Synchronized and guarded by the null check, so test classes in one JVM share one process.
     */
    private static synchronized void startPlatform() throws Exception {
        if (platform != null) {
            return;
        }
        int httpPort = freePort();
        tcpPort = freePort();
        // Launches the running JVM's java binary directly on the source file. Its combined output
        // goes to a log file under target, the first place to look when startup fails.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/platform/ApolloPlatform.java",
                "--http", String.valueOf(httpPort), "--tcp", String.valueOf(tcpPort))
                .redirectErrorStream(true).redirectOutput(new File("target/platform-stand-in.log")).start();
        // Kills the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        platform = "http://localhost:" + httpPort;
        // received() stays null until the program answers; 301 polls of 100 ms, about 30 seconds,
        // pass before the error.
        for (int i = 0; received() == null; i++) {
            if (i > 300) {
                throw new IllegalStateException("the platform stand-in did not start, see target/platform-stand-in.log");
            }
            Thread.sleep(100);
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket closes again so the child can bind that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Everything the stand-in recorded, in order, or null while it is not up. */
    protected static JSONArray received() {
        // Any IOException, including refused connections while the program is starting, reads as
        // null.
        try (InputStream in = new URL(platform + "/received").openStream()) {
            return JSON.parseArray(CommonTools.convertStreamToString(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** Pushes a message to the connected service and returns its message id. */
    protected static String push(String queue, String query, String payload) throws IOException {
        // The query string, when given, is appended to the push URL; the reply's msgId is what the
        // receipt later refers to.
        return JSON.parseObject(HttpClient.sendPost(platform + "/push/" + queue + (query == null ? "" : "?" + query), payload)).getString("msgId");
    }

    protected static JSONObject awaitRecord(Predicate<JSONObject> match) throws InterruptedException {
        // Rescans the full record list up to 100 times, 100 ms apart (about 10 seconds), and
        // returns the earliest matching record.
        for (int i = 0; i < 100; i++) {
            for (Object record : received()) {
                if (match.test((JSONObject) record)) {
                    return (JSONObject) record;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such record at the platform stand-in: " + received());
    }

    /** The receipt the service sent for a message: header others carry receiptOf and success. */
    protected static JSONObject awaitReceipt(String msgId) throws InterruptedException {
        return awaitRecord(r -> "receipt".equals(r.getString("kind"))
                && msgId.equals(r.getJSONObject("message").getJSONObject("header").getJSONObject("others").getString("receiptOf")))
                .getJSONObject("message");
    }

    /** The first POST to a downstream path whose body holds the text. */
    protected static JSONObject awaitPost(String path, String text) throws InterruptedException {
        return awaitRecord(r -> path.equals(r.getString("path")) && r.getString("body").contains(text));
    }

    /** The first platform API call of the action whose body holds the text. */
    protected static JSONObject awaitApi(String action, String text) throws InterruptedException {
        return awaitRecord(r -> action.equals(r.getString("action")) && r.getString("body").contains(text));
    }

    /**
     * A single snapshot with no waiting, so a check that something never arrived must follow a
     * wait for something later.
     */
    protected static boolean recorded(String text) {
        return received().toJSONString().contains(text);
    }
}
