package nl.elnefen.quotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Starts the stand-in server of stubs/ for the tests, waits for what the app does, and checks what both lists do. */
final class StandIn {

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Points the app at the server given as -Dquote.api, or else at stubs/QuoteServer.java,
     * started once for all the tests.
     */
    static synchronized void serve() throws Exception {
        if (System.getProperty("quote.api") == null) {
            Process server = start(freePort());
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
    }

    /** Starts stubs/QuoteServer.java on the port and points the app's requests at it. */
    static Process start(int port) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/QuoteServer.java", String.valueOf(port), "stubs/data")
                .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("quote.api", "http://127.0.0.1:" + port);
        return server;
    }

    /** Pulls the list down, as the layout calls its listener at the end of a pull. */
    static SwipeRefreshLayout pull(FragmentActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** Pulls the list down and waits for the new list. */
    static void refreshes(FragmentActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        Object before = list.getAdapter();
        SwipeRefreshLayout swipe = pull(activity);
        until(() -> list.getAdapter() != before);
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Opens a tab while the server can't be reached (answer null) or gives that answer, checks that a
     * pull stops its spinner there too, then starts the stand-in and taps the reload button.
     */
    static void reloadsAfter(String answer, Supplier<FragmentActivity> tab) throws Exception {
        String api = System.getProperty("quote.api");
        int port = freePort();
        System.setProperty("quote.api", "http://127.0.0.1:" + port);
        HttpServer server = answer == null ? null : HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        if (server != null) {
            server.createContext("/", exchange -> {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        Process late = null;
        try {
            FragmentActivity activity = tab.get();
            View reload = activity.findViewById(R.id.opnieuwladenlayout);
            until(() -> reload.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.progressiebalk).getVisibility());
            SwipeRefreshLayout swipe = pull(activity);
            until(() -> !swipe.isRefreshing());

            if (server != null) {
                server.stop(0);
            }
            late = start(port);
            activity.findViewById(R.id.opnieuwladenknop).performClick();
            until(() -> ((ListView) activity.findViewById(R.id.list)).getCount() == 3);
            assertEquals(View.GONE, reload.getVisibility());
        } finally {
            if (late != null) {
                late.destroy();
            }
            System.setProperty("quote.api", api);
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
