package nl.elnefen.quotev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sharing the open article through the four buttons, and the storage permission they need. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static final String TEXT = "Beurs zakt diep na rentebesluit https://www.quotenet.nl/Nieuws/beurs-zakt-diep-100002 (via: quotenet.nl/app)";

    @BeforeClass
    public static void serve() throws Exception {
        StandIn.serve();
    }

    /** Checks the channel's chooser: its app, the share text and the stored image. */
    static void assertChooser(Intent chooser, String app) {
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app, share.getPackage());
        assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theFourButtonsShareTheArticle() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity activity = controller.get();
        View article = NewsTest.openArticle(activity, 1);
        ShadowActivity shadow = shadowOf(activity);

        article.findViewById(R.id.facebook_button).performClick();
        assertEquals(View.INVISIBLE, article.findViewById(R.id.facebook_button).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.progressbarf).getVisibility());
        Intent facebook = shadow.getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals("https://www.quotenet.nl/Nieuws/beurs-zakt-diep-100002",
                facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

        article.findViewById(R.id.twitter_button).performClick();
        Intent tweet = shadow.getNextStartedActivity();
        assertEquals(TEXT, Uri.parse(tweet.getDataString()).getQueryParameter("text"));

        article.findViewById(R.id.whatsapp_button).performClick();
        assertChooser(shadow.getNextStartedActivity(), "com.whatsapp");
        article.findViewById(R.id.email_button).performClick();
        assertChooser(shadow.getNextStartedActivity(), "com.google.android.gm");

        controller.pause().resume();
        for (int id : new int[] {R.id.facebook_button, R.id.twitter_button, R.id.whatsapp_button, R.id.email_button}) {
            assertEquals(View.VISIBLE, article.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.progressbarf, R.id.progressbart, R.id.progressbarw, R.id.progressbare}) {
            assertEquals(View.INVISIBLE, article.findViewById(id).getVisibility());
        }
    }

    /** Answers the storage permission request the app made, as the system does. */
    static void answer(ShadowActivity shadow, int result) {
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    @Test
    public void withoutThePermissionAButtonAsksForIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View article = NewsTest.openArticle(activity, 1);
        ShadowActivity shadow = shadowOf(activity);

        article.findViewById(R.id.email_button).performClick();
        answer(shadow, PackageManager.PERMISSION_DENIED);
        assertEquals("Zonder deze permissie is het om technische redenen niet mogelijk om te delen vanuit de app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        article.findViewById(R.id.email_button).performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(shadow, PackageManager.PERMISSION_GRANTED);
        assertChooser(shadow.getNextStartedActivity(), "com.google.android.gm");
    }
}
