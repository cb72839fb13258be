package nl.elnefen.quotev2.helpers;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue every screen uses.
 * When the JVM system property "quote.api" holds a base URL (such as http://127.0.0.1:8080),
 * every request goes to that host instead of the one in its URL.
 */
public class Globals extends Application {

    private static Globals instance;
    private RequestQueue requestQueue;
    public boolean heeftgedeeld = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized Globals getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            final String api = System.getProperty("quote.api");
            if (api == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            } else {
                requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        return url.replaceFirst("^[a-z]+://[^/]+", api);
                    }
                }));
            }
        }
        requestQueue.add(request);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
