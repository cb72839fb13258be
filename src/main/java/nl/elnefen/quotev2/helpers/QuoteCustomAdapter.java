package nl.elnefen.quotev2.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nl.elnefen.quotev2.R;

/**
 * Rows of the news list: image, title, intro and the EXCLUSIEF/BREAKING mark.
 */
public class QuoteCustomAdapter extends ArrayAdapter<DataModel> {

    private final int layout;

    public QuoteCustomAdapter(ArrayList<DataModel> data, Context context) {
        this(data, context, R.layout.row_item);
    }

    protected QuoteCustomAdapter(ArrayList<DataModel> data, Context context, int layout) {
        super(context, layout, data);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel dataModel = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.kop)).setText(dataModel.getTitle());
        ((TextView) convertView.findViewById(R.id.intro)).setText(dataModel.getText());

        TextView exclusive = convertView.findViewById(R.id.exclusive);
        exclusive.setVisibility(View.GONE);
        if (dataModel.getExclusive().equals("1")) {
            exclusive.setText("EXCLUSIEF");
            exclusive.setVisibility(View.VISIBLE);
        } else if (dataModel.getBreaking().equals("1")) {
            exclusive.setText("BREAKING");
            exclusive.setVisibility(View.VISIBLE);
        }

        Glide.with(getContext()).load(dataModel.getImage()).centerCrop().into((ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }
}
