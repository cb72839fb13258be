/*
 * Stand-in for Twitter Kit's TweetComposer, which no registry serves: written from the app's call
 * (Builder(Context).text(..).image(..).show()). show() starts a share intent for the Twitter app
 * with the text (and the image, when given); without that app it opens the web tweet page.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text = "";
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage("com.twitter.android")
                    .setType(image == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, text);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
            }
            context.startActivity(intent);
        }
    }
}
