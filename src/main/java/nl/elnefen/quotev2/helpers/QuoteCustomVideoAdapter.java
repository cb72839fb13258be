package nl.elnefen.quotev2.helpers;

import android.content.Context;

import java.util.ArrayList;

import nl.elnefen.quotev2.R;

/**
 * Rows of the video list: thumbnail, title and description.
 */
public class QuoteCustomVideoAdapter extends QuoteCustomAdapter {

    public QuoteCustomVideoAdapter(ArrayList<DataModel> data, Context context) {
        super(data, context, R.layout.row_video);
    }
}
