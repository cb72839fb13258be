package nl.elnefen.quotev2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import nl.elnefen.quotev2.helpers.video.GPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The videos tab and the player, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @BeforeClass
    public static void serve() throws Exception {
        StandIn.serve();
    }

    static FragmentActivity videosTab() {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listShowsTheVideosAndATapPlaysOne() throws Exception {
        FragmentActivity activity = videosTab();
        ListView list = activity.findViewById(R.id.list);
        StandIn.until(() -> list.getCount() == 3 && list.getChildCount() > 1);
        assertEquals(View.GONE, activity.findViewById(R.id.progressiebalk).getVisibility());
        View row = list.getChildAt(1);
        assertEquals("Binnenkijken bij een miljonair", NewsTest.text(row, R.id.kop));
        assertEquals("Een rondleiding door een villa in Wassenaar.", NewsTest.text(row, R.id.intro));
        StandIn.until(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);

        list.performItemClick(row, 1, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Qu0teVid002", player.getStringExtra("YoutubeURL"));

        StandIn.refreshes(activity);
    }

    @Test
    public void unreachableServerShowsReloadWhoseButtonLoadsAgain() throws Exception {
        StandIn.reloadsAfter(null, VideosTest::videosTab);
    }

    @Test
    public void incompleteItemShowsReloadWhoseButtonLoadsAgain() throws Exception {
        StandIn.reloadsAfter("{\"items\":[{\"snippet\":{\"title\":\"Zonder beschrijving\"}}]}", VideosTest::videosTab);
    }

    @Test
    public void playerLoadsTheEmbedPageOfItsVideo() {
        GPlayerActivity player = Robolectric.buildActivity(GPlayerActivity.class,
                new Intent().putExtra("YoutubeURL", "Qu0teVid003")).setup().get();
        WebView webview = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/Qu0teVid003?autoplay=1", shadowOf(webview).getLastLoadedUrl());
    }
}
