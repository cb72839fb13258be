/*
 * Shows one article inside a fragment: it fetches the article as JSON by its id, fills the header
 * views, renders the rewritten HTML body in a WebView and loads the header image with Glide.
 * onCreateView binds every view and starts the first UpdateJSON call. That response sets the share
 * strings that delen later reads, and links inside the body can call UpdateJSON again with a new
 * id. Share buttons route through fwteListener to delen. When the storage permission is missing,
 * the chosen channel is parked in deel_kanaal until onRequestPermissionsResult retries. onResume
 * and a delayed task from onPause put the share buttons back in place of their spinners.
 */
package nl.elnefen.quotev2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.elnefen.quotev2.helpers.DataModel;
import nl.elnefen.quotev2.helpers.Globals;
import nl.elnefen.quotev2.helpers.QuoteCustomAdapter;
import nl.elnefen.quotev2.helpers.video.GPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTab1_detailView extends Fragment {

    public static final String TAG = "Fragment_1_TAG";

    ListView listView;
    private static QuoteCustomAdapter adapter;
    ArrayList<DataModel> dataModels;
    WebView webview;
    LinearLayout opnieuwladenlayout, progressiebalk;
    RelativeLayout deelbalk;
    ImageButton facebook_button, whatsapp_button, twitter_button, email_button;
    ProgressBar progressbarf,progressbare,progressbart,progressbarw;

    ImageView image;
    TextView kop, intro, stempel, author, image_credit, exclusive;
    ScrollView scroller;
    ProgressBar progressBar;
    /**
     * Id of the article to show; it stays "0" when the fragment gets no arguments.
     */
    private String ez_id = "0";
    /**
     * The share fields below stay empty until a response has been parsed successfully, so sharing
     * before that sends empty text.
     */
    private String deel_tekst = "";
    private String deel_url = "";
    private String fb_kop = "";
    private String fb_txt = "";
    private String fb_url = "";
    /**
     * Channel code ("f", "t", "w" or "e") kept across the permission request so
     * onRequestPermissionsResult can resume the same share.
     */
    private String deel_kanaal = "";


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View detail_view = inflater.inflate(R.layout.detail_fragment1, container, false);

        progressiebalk = detail_view.findViewById(R.id.progressiebalk);
        opnieuwladenlayout = detail_view.findViewById(R.id.opnieuwladenlayout);
        image = detail_view.findViewById(R.id.image);
        kop = detail_view.findViewById(R.id.kop);
        intro = detail_view.findViewById(R.id.intro);
        stempel = detail_view.findViewById(R.id.stempel);
        author = detail_view.findViewById(R.id.author);
        image_credit = detail_view.findViewById(R.id.image_credit);
        exclusive = detail_view.findViewById(R.id.exclusive);
        scroller = detail_view.findViewById(R.id.scroller);
        progressBar = detail_view.findViewById(R.id.progressBar);
        webview = detail_view.findViewById(R.id.webview);
        deelbalk = detail_view.findViewById(R.id.deelbalk);
        facebook_button = detail_view.findViewById(R.id.facebook_button);
        twitter_button = detail_view.findViewById(R.id.twitter_button);
        whatsapp_button = detail_view.findViewById(R.id.whatsapp_button);
        email_button = detail_view.findViewById(R.id.email_button);
        progressbarf = detail_view.findViewById(R.id.progressbarf);
        progressbarw = detail_view.findViewById(R.id.progressbarw);
        progressbart = detail_view.findViewById(R.id.progressbart);
        progressbare = detail_view.findViewById(R.id.progressbare);

        Bundle args = this.getArguments();
        if (args != null) {
            // If the bundle exists but has no "ez_id" key, the literal "ez_id" becomes the id and
            // goes into the request URL.
            ez_id = args.getString("ez_id", "ez_id");
        }

        // Starts the request now, before the listeners are set; the views it touches are already
        // bound, so the response callback can use them.
        UpdateJSON(ez_id);

        facebook_button.setOnClickListener(fwteListener);
        twitter_button.setOnClickListener(fwteListener);
        whatsapp_button.setOnClickListener(fwteListener);
        email_button.setOnClickListener(fwteListener);



        return detail_view;
    }

    /**
     * Builds the detail URL from the id and queues a Volley JSON array request on the shared
     * queue. Volley delivers both callbacks on the main thread, so they update views directly.
     * Success fills every view and resets the loading and reload layouts. A parse error or a
     * network error shows the reload layout instead.
     */
    private void UpdateJSON(final String ez_id) {
        String url = "https://apifoundry.nl/quote/quote_frontend.php?z=0&id=" + ez_id;
        Log.i(TAG,"DOET HET " + url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Only the first element of the array is used; an empty array throws here and
                    // lands in the catch that shows the reload layout.
                    JSONObject jsonObject = (JSONObject) response.get(0);
                    String kop_item = jsonObject.getString("name");
                    String intro_item = jsonObject.getString("intro");
                    String beeld_item = jsonObject.getString("image");
                    String body_item = jsonObject.getString("body");
                    String url_item = jsonObject.getString("url");
                    String pubdate_item = jsonObject.getString("publish_date");
                    String imagealt_item = jsonObject.getString("image_alt");
                    String exclusief_item = jsonObject.getString("exclusive");
                    String breaking_item = jsonObject.getString("breaking");
                    // getString throws when any of these keys is missing, so one absent field
                    // makes the whole response fail.
                    String author_item = "Auteur: " +jsonObject.getString("author");
                    try {
                        // The "authors" array is optional: if it is absent, getJSONArray throws,
                        // the empty catch swallows it, and the single-author string from above is
                        // kept.
                        JSONArray multiauthor_item = jsonObject.getJSONArray("authors");
                        author_item = "Auteur:";
                        for (int i = 0; i < multiauthor_item.length(); i++) {
                            JSONObject subObject = multiauthor_item.getJSONObject(i);
                            String author_name = subObject.getString("name");
                            int maxCount = 12;
                            // The separator depends on the accumulated length. At 12 characters or
                            // fewer a space is added, after that a comma. For example, "Auteur:"
                            // (7) plus a 7-letter name reaches 15, so the next name gets ", ".
                            if (author_item.length() > maxCount) {
                                author_item += ", "+author_name;
                            }else {
                                author_item += " "+author_name;
                            }

                        }

                    }catch (Exception e){}
                    // Covers an "authors" array that is present but empty, which leaves only the
                    // bare prefix.
                    if (author_item.trim().equals("Auteur:")){
                        author_item = "Auteur: redactie Quote";
                    }

                    // Alt text longer than 3 characters gets a "Foto: " prefix unless it already
                    // contains the word in either case.
                    if(imagealt_item.length() > 3 && !imagealt_item.contains("Foto") && !imagealt_item.contains("foto")  ){
                        imagealt_item = "Foto: " + imagealt_item;
                    }

                    kop.setText(kop_item);
                    intro.setText(intro_item);
                    image_credit.setText(imagealt_item);
                    author.setText(author_item);

                    // publish_date is in seconds and Date needs milliseconds: 1,600,000,000
                    // becomes 1,600,000,000,000. A non-numeric value throws NumberFormatException
                    // and fails the whole response.
                    long tijd = Long.parseLong(pubdate_item) * 1000;
                    stempel.setText(getDate(tijd));

                    // Exclusive takes precedence when both flags are "1". This code only makes the
                    // badge visible and never hides it again.
                    if(exclusief_item.equals("1") || breaking_item.equals("1")){
                        exclusive.setVisibility(View.VISIBLE);
                        if(exclusief_item.equals("1")){
                            exclusive.setText("EXCLUSIEF");
                        }else {
                            exclusive.setText("BREAKING");
                        }
                    }

                    // Storage paths in the body are made absolute, because the page is loaded from
                    // a string and would otherwise resolve them against the base URL.
                    String mixed_body = body_item.replace("/var/elnefen/storage/", "https://www.quotenet.nl/var/elnefen/storage/");
                    // These 600-pixel widths are turned into 100% before the regex below runs.
                    // That regex only matches digits, so the percentage widths survive while every
                    // other numeric width and height is stripped.
                    mixed_body = mixed_body.replace("width=\"600\" height=\"400\"", "width=\"100%\"");
                    mixed_body = mixed_body.replace("width=\"600\"", "width=\"100%\"");
                    mixed_body = mixed_body.replace("<img", "<p><img");

                    Log.i(TAG, mixed_body);

                    String clean_body = mixed_body.replaceAll("width=\"[0-9]*\"", "");
                    clean_body = clean_body.replaceAll("height=\"[0-9]*\"", "");

                    if (clean_body.contains("youtube.com/embed")) {

                        try {

                            // Takes the text between the first embed path and the quoted
                            // frameborder attribute as the video id. If either marker is missing,
                            // the index access throws and the empty catch leaves the body
                            // unchanged.
                            String youtubeID = clean_body.split("youtube.com/embed/")[1].split("\" frameborder=\"0\"")[0];

                            if (youtubeID.length() > 10) {
                                String tags = "allowfullscreen></iframe><p>";
                                // Adds a link with the custom "youtube-link:" scheme after the
                                // iframe. shouldOverrideUrlLoading recognises that scheme and
                                // opens GPlayerActivity instead of navigating.
                                String linkje = "allowfullscreen></iframe><p><a href=\"youtube-link:" + youtubeID + "\" style=\"font-size:85%;\">(Speel deze video op volledig scherm af)</a></p>";
                                clean_body = clean_body.replace(tags, linkje);
                            }

                        } catch (Exception e) {

                        }

                    }

                    if (clean_body.contains("twitter-tweet")) {
                        // Prepends a head that loads the tweet widget script, so blockquotes
                        // marked as tweets are rendered by that script; JavaScript is enabled
                        // further down for this reason.
                        String twitter_tag = "<html><head><title></title><script src=\"https://platform.twitter.com/widgets.js\"></script></head><body>";
                        clean_body = twitter_tag + clean_body;
                    }


                    // Wrapper with the page style: a font loaded from the app assets, justified
                    // 16-size text, a transparent background and one color for every link state.
                    String all_data = "<html><head><style type=\"text/css\">" +
                            "@font-face { " +
                            "font-family: QuoteFont; " +
                            "src: url(\"file:///android_asset/GothamXNarrow-Book.otf\")} " +
                            "body { " +
                            "font-family: QuoteFont; " +
                            "font-size: 16; " +
                            "text-align: justify; " +
                            "} " +
                            "</style></head>" +
                            "<body style=\"width:97%; " +
                            "background-color: transparent; " +
                            "color:black; " +
                            "vlink:#df0b25; " +
                            "letter-spacing: -0.02em;\">" +
                            "<style type=\"text/css\"><!-- " +
                            "a:link { color: #df0b25; } " +
                            "a:visited { color: #df0b25; } " +
                            "a:hover { color: #df0b25; } " +
                            "a:active { color: #df0b25; } " +
                            "--></style>";

                    if (clean_body.contains("instagram-media")) {
                        clean_body = "<html><head><title></title><script async defer src=\"https://platform.instagram.com/en_US/embeds.js\"></script></head><body>" + clean_body;

                    }

                    all_data = all_data + clean_body + "</body></html>";

                    // The history URL is empty; the base URL is the origin used for relative
                    // references and scripts in the loaded string.
                    webview.loadDataWithBaseURL("https://twitter.com", all_data, "text/html", "utf-8", "");
                    WebSettings webSettings = webview.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Move events are consumed so the WebView itself does not scroll and
                            // the surrounding ScrollView scrolls the whole article. Taps are not
                            // consumed, so links still work.
                            return (event.getAction() == MotionEvent.ACTION_MOVE); //disable scrolling
                        }
                    });
                    webview.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // Every link is handled here and the method always returns true, so
                            // the WebView never navigates away from the loaded article.
                            String link = request.getUrl().toString();

                            if (link.contains("youtube-link")) {
                                String youtubelink = link.replace("youtube-link:", "");
                                Intent myIntent = new Intent(getActivity(), GPlayerActivity.class);
                                myIntent.putExtra("YoutubeURL", youtubelink);
                                startActivity(myIntent);
                            }

                            if (link.contains("quotenet.nl/Nieuws")) {
                                // The last 6 characters of the link are taken as the new article
                                // id. For example, a link ending in "-123456" yields "123456".
                                String newez_id = link.substring(link.length() - 6);
                                // Hides the current article and shows the spinner while the new
                                // one loads. The short delay lets the scroll to top run after the
                                // content change has been posted.
                                scroller.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);

                                scroller.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroller.fullScroll(View.FOCUS_UP);
                                    }
                                }, 200);

                                UpdateJSON(newez_id);
                            }



                            // Any other link is handed to the system as an ACTION_VIEW intent
                            // through the WebView's context.
                            if (!link.contains("quotenet.nl/Nieuws") && !link.contains("youtube-link")) {
                                view.getContext().startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                view.stopLoading();
                            }

                            return true;
                        }



                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The share bar appears only after the body has finished rendering.
                            deelbalk.setVisibility(View.VISIBLE);
                        }

                    });
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
                    CookieManager.getInstance().setAcceptCookie(true);

                    if (Globals.isTablet(getContext())) {
                        // On tablets the image height is 300 sp converted to pixels; with a font
                        // scale density of 2.0 this gives 600 px.
                        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 300, getContext().getResources().getDisplayMetrics());
                        image.getLayoutParams().height = pixel;
                    }

                    RequestOptions options = new RequestOptions().centerCrop();

                    // Glide loads the image URL as a bitmap, center-cropped, into the header
                    // image. delen later reads that bitmap back from the ImageView.
                    Glide
                            .with(getActivity())
                            .asBitmap()
                            .apply(options)
                            .load(beeld_item)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                    // do something when picture loading failed

                                    if (progressBar != null) {
                                        // The spinner is hidden on failure as well as on success.
                                        // Returning false in both callbacks lets Glide carry on
                                        // with its normal handling of the target.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                    // do something when picture is loaded successfully
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    return false;
                                }
                            })
                            .into(image);


                    // The article is shown immediately; the image may still be loading at this
                    // point.
                    opnieuwladenlayout.setVisibility(View.GONE);
                    progressiebalk.setVisibility(View.GONE);
                    scroller.setVisibility(View.VISIBLE);

                    deel_tekst = kop_item + " https://www.quotenet.nl/" + url_item + " (via: quotenet.nl/app)";
                    fb_kop = kop_item;
                    fb_txt = intro_item;
                    // Both share texts use the same absolute article URL, built from the relative
                    // "url" field.
                    fb_url = "https://www.quotenet.nl/" + url_item;

                } catch (Exception e) {
                    // Any parsing or view error here switches to the reload layout, even if some
                    // views were already filled.
                    e.printStackTrace();
                    opnieuwladenlayout.setVisibility(View.VISIBLE);
                    progressiebalk.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                opnieuwladenlayout.setVisibility(View.VISIBLE);
                progressiebalk.setVisibility(View.GONE);
            }
        });
        Globals.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * The pattern's quoted word is printed literally between date and time, in the device's
     * default locale and time zone. "xx" is returned if formatting throws.
     */
    private String getDate(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy 'om' HH:mm");
            return sdf.format(new Date(time));
        } catch (Exception e) {
            return "xx";
        }
    }


    // Deel Functies

    private void delen(String kanaal) {
        // Saving the image to MediaStore needs the write permission, so without it the channel is
        // stored and the permission is requested instead.
        if (kanDelen()) {
            try {
                // The cast works only while the ImageView holds a BitmapDrawable. Any exception in
                // this block is swallowed silently, and the tapped button then stays replaced by
                // its spinner until onResume or the reset posted from onPause.
                Bitmap bitmapImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // The current image is written into the MediaStore, and the returned content path
                // is what every channel attaches.
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmapImage, "title", null);
                Uri imageUri = Uri.parse(path);

                // "f" goes to the Facebook share dialog and "t" to the Twitter composer. Every
                // other code uses a generic ACTION_SEND chooser, restricted to a named package for
                // "w" and "e" only.
                if (kanaal.equals("f")) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(fb_kop)
                            .setContentDescription(fb_txt)
                            .setContentUrl(Uri.parse(fb_url))
                            .setImageUrl(Uri.parse(path))
                            .build();

                    ShareDialog.show(getActivity(), content);

                } else {

                    if (kanaal.equals("t")) {
                        new TweetComposer.Builder(getActivity())
                                .text(deel_tekst)
                                .image(imageUri)
                                .show();
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // A wildcard type is used because the intent carries both an image stream
                        // and text.
                        shareIntent.setType("*/*");

                        if (kanaal.equals("w")) {
                            shareIntent.setPackage("com.whatsapp");
                        }

                        if (kanaal.equals("e")) {
                            shareIntent.setPackage("com.google.android.gm");
                        }

                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, deel_tekst);
                        getActivity().startActivity(Intent.createChooser(shareIntent, "Deel via: "));
                    }
                }
            } catch (Exception e) {

            }
        } else {

            deel_kanaal = kanaal;
            // Request code 1; the result method below does not check it and simply checks the
            // permission again.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);



        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // The permission is checked again rather than reading grantResults. On success the stored
        // channel from delen is retried.
        if (kanDelen()) {

            delen(deel_kanaal);

        } else {
            Toast.makeText(getActivity(), "Zonder deze permissie is het om technische redenen niet mogelijk om te delen vanuit de app.", Toast.LENGTH_SHORT).show();
        }

    }

    private boolean kanDelen() {

        // Runtime permissions exist from Android M (API 23); earlier versions grant them at
        // install time, so sharing is always allowed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            //permission is granted (Android < M)
            return true;
        }

    }


    /**
     * Shared click handler for all four share buttons. It dispatches on the view id and swaps the
     * tapped button for its own spinner before calling delen.
     */
    View.OnClickListener fwteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The Application object is cast to Globals, and its flag is set before the share has
            // actually started or succeeded.
            Globals g = ((Globals) getActivity().getApplication());
            g.heeftgedeeld = true;

            switch (v.getId()) {

                case R.id.facebook_button:
                    facebook_button.setVisibility(View.INVISIBLE);
                    progressbarf.setVisibility(View.VISIBLE);
                    delen("f");
                    break;

                case R.id.twitter_button:
                    twitter_button.setVisibility(View.INVISIBLE);
                    progressbart.setVisibility(View.VISIBLE);
                    delen("t");
                    break;

                case R.id.whatsapp_button:
                    whatsapp_button.setVisibility(View.INVISIBLE);
                    progressbarw.setVisibility(View.VISIBLE);
                    delen("w");
                    break;

                case R.id.email_button:
                    email_button.setVisibility(View.INVISIBLE);
                    progressbare.setVisibility(View.VISIBLE);
                    delen("e");
                    break;
            }
        }
    };

    @Override
    public void onPause() {

        // The Handler is created on the main thread, so the reset runs there 5 seconds after the
        // fragment pauses, for example when a share screen opens.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebook_button.setVisibility(View.VISIBLE);
                progressbarf.setVisibility(View.INVISIBLE);
                whatsapp_button.setVisibility(View.VISIBLE);
                progressbarw.setVisibility(View.INVISIBLE);
                twitter_button.setVisibility(View.VISIBLE);
                progressbart.setVisibility(View.INVISIBLE);
                email_button.setVisibility(View.VISIBLE);
                progressbare.setVisibility(View.INVISIBLE);
            }
        }, 5 * 1000);

        super.onPause();
    }


    @Override
    public void onResume() {

        // Returning to the fragment restores every share button right away, undoing the spinners
        // shown by fwteListener.
        facebook_button.setVisibility(View.VISIBLE);
        progressbarf.setVisibility(View.INVISIBLE);
        whatsapp_button.setVisibility(View.VISIBLE);
        progressbarw.setVisibility(View.INVISIBLE);
        twitter_button.setVisibility(View.VISIBLE);
        progressbart.setVisibility(View.INVISIBLE);
        email_button.setVisibility(View.VISIBLE);
        progressbare.setVisibility(View.INVISIBLE);

        super.onResume();
    }

}
