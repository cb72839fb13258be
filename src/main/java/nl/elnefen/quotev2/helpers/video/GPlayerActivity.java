package nl.elnefen.quotev2.helpers.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the extra "YoutubeURL", on YouTube's embed page.
 */
public class GPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        setContentView(webview);
        webview.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("YoutubeURL") + "?autoplay=1");
    }
}
