package nl.elnefen.quotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.elnefen.quotev2.helpers.video.GPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The news list, opening an article, the article screen and its links, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void serve() throws Exception {
        StandIn.serve();
    }

    static ListView listOf(FragmentActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        StandIn.until(() -> list.getCount() == 3);
        return list;
    }

    /** Taps a row of the news list and waits until the article has loaded. */
    static View openArticle(FragmentActivity activity, int row) throws Exception {
        ListView list = listOf(activity);
        list.performItemClick(null, row, row);
        StandIn.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentTab1_detailView);
        View article = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        StandIn.until(() -> article.findViewById(R.id.scroller).getVisibility() == View.VISIBLE
                && ((ImageView) article.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        return article;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheArticlesAndRefreshes() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = listOf(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.progressiebalk).getVisibility());

        View row = list.getChildAt(1);
        assertEquals("Beurs zakt diep na rentebesluit", text(row, R.id.kop));
        assertEquals("De AEX verloor vandaag ruim vier procent.", text(row, R.id.intro));
        assertEquals("BREAKING", text(row, R.id.exclusive));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.exclusive).getVisibility());
        assertEquals("EXCLUSIEF", text(list.getAdapter().getView(2, null, list), R.id.exclusive));
        StandIn.until(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);

        StandIn.refreshes(activity);
    }

    @Test
    public void unreachableServerShowsReloadWhoseButtonLoadsAgain() throws Exception {
        StandIn.reloadsAfter(null, () -> Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void incompleteItemShowsReloadWhoseButtonLoadsAgain() throws Exception {
        StandIn.reloadsAfter("[{\"node_id\":\"100001\",\"name\":\"Zonder intro\"}]",
                () -> Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void tappingARowOpensItsArticleAndBackReturns() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openArticle(activity, 1);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals("100002", detail.getArguments().getString("ez_id"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentTab1);
    }

    @Test
    public void articleShowsItsFieldsAndRewrittenBody() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View article = openArticle(activity, 1);
        assertEquals("Beurs zakt diep na rentebesluit", text(article, R.id.kop));
        assertEquals("De AEX verloor vandaag ruim vier procent.", text(article, R.id.intro));
        assertEquals("Auteur: Piet de Vries, Klaas Bakker", text(article, R.id.author));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy 'om' HH:mm").format(new Date(1700100000000L)), text(article, R.id.stempel));
        assertEquals("Foto: Reuters", text(article, R.id.image_credit));
        assertEquals("BREAKING", text(article, R.id.exclusive));

        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals("https://twitter.com", page.baseUrl);
        assertTrue(page.data.contains("<p><img src=\"https://www.quotenet.nl/var/elnefen/storage/images/beurs.jpg\""));
        assertFalse(page.data.contains("width=\"600\""));
        assertTrue(page.data.contains("<a href=\"youtube-link:Qu0teVid001\""));

        activity.getSupportFragmentManager().popBackStackImmediate();
        article = openArticle(activity, 2);
        assertEquals("Auteur: Jan Jansen", text(article, R.id.author));
        assertEquals("Foto: Hollandse Hoogte", text(article, R.id.image_credit));
        assertEquals("EXCLUSIEF", text(article, R.id.exclusive));
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Auteur: redactie Quote", text(openArticle(activity, 0), R.id.author));
    }

    @Test
    public void unknownArticleLeavesTheReloadLayout() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("ez_id", "999999");
        Fragment fragment = new FragmentTab1_detailView();
        fragment.setArguments(extras);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        StandIn.until(() -> fragment.getView().findViewById(R.id.opnieuwladenlayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.scroller).getVisibility());
    }

    @Test
    public void linksOpenThePlayerAnArticleOrTheBrowser() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View article = openArticle(activity, 1);
        WebView webview = article.findViewById(R.id.webview);

        click(webview, "youtube-link:Qu0teVid001");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(GPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Qu0teVid001", player.getStringExtra("YoutubeURL"));

        click(webview, "https://www.example.org/koersen");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/koersen", browser.getDataString());

        click(webview, "https://www.quotenet.nl/Nieuws/zakenman-koopt-voetbalclub-100001");
        assertNull(shadowOf(activity).getNextStartedActivity());
        StandIn.until(() -> text(article, R.id.kop).equals("Zakenman koopt voetbalclub voor 40 miljoen"));
        assertNotNull(article.getParent());
    }

    static void click(WebView webview, String link) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, request));
    }
}
