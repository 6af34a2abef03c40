/*
 * Runs the application under Robolectric. One test checks that the app class is installed and
 * Branch is set up. The other checks that Glide, through the app's setup, retries an image after
 * server errors. A local HttpServer answers the first two requests with 500 and a short body and
 * the third with the stub cover PNG, and it records client ports to count the connections used.
 */
package ir.elvaren.elvaren;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sun.net.httpserver.HttpServer;

import io.branch.referral.Branch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElvarenAppTest {

    @Test
    public void startsBranchAndLogsOutOnTerminate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ElvarenApp);
        assertNotNull(Branch.getInstance());
        // Called directly so its code runs under test; the test passes if it does not throw.
        app.onTerminate();
    }

    @Test
    public void glideRetriesAFailedImageThroughTheModulesClient() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/catalog/cover.png"));
        byte[] error = "busy".getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        Set<Integer> connections = ConcurrentHashMap.newKeySet();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            connections.add(exchange.getRemoteAddress().getPort());
            // Requests 1 and 2 get the error body; request 3 and later get the PNG.
            byte[] body = requests.incrementAndGet() <= 2 ? error : png;
            // The reference comparison picks the status: 200 for the png array, 500 for the error
            // array. The body length is known, so it is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(body == png ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Closing the exchange ends this response, so the client can send its next try on the
            // same connection.
            exchange.close();
        });
        server.start();
        try {
            AtomicReference<Bitmap> image = new AtomicReference<>();
            Glide.with(RuntimeEnvironment.getApplication())
                    .load("http://127.0.0.1:" + server.getAddress().getPort() + "/flaky.png")
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            image.set(resource);
                        }
                    });
            // Glide delivers the result on the main looper, so the wait idles that looper until
            // the bitmap is set or the wait times out.
            Host.waitFor(() -> image.get() != null);
            // Three requests means two retries after the two 500 answers and no request after the
            // success.
            assertEquals(3, requests.get());
            // Each failed answer is closed, so its connection serves the next try.
            assertEquals(1, connections.size());
        } finally {
            server.stop(0);
        }
    }
}
