/*
 * Fetches a playlist's items as JSON with Volley, turns each item's snippet into a DataModel row
 * in a ListView, and opens GPlayerActivity with the tapped row's video id. onCreateView inflates
 * the layout, binds the progress bar, the retry layout and button, and the swipe-refresh
 * container, and wires both the swipe gesture and the button to UpdateJSON before starting the
 * first load. UpdateJSON queues a GET request; its success handler rebuilds the rows and the
 * adapter from scratch each time, while a network error or a parsing failure shows the retry
 * layout instead. The callbacks use the view fields set in onCreateView, so those must be assigned
 * before UpdateJSON runs.
 */
package nl.elnefen.quotev2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import nl.elnefen.quotev2.helpers.DataModel;
import nl.elnefen.quotev2.helpers.Globals;
import nl.elnefen.quotev2.helpers.QuoteCustomVideoAdapter;
import nl.elnefen.quotev2.helpers.video.GPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTab3 extends Fragment
{

    public static final String TAG = "Fragment_1_TAG";

    /**
     * Static, so every instance of this fragment shares it; each successful response replaces it
     * with a new adapter.
     */
    private static QuoteCustomVideoAdapter adapter;
    /**
     * Assigned inside the response handler rather than in onCreateView, so it stays null until the
     * first successful load.
     */
    ArrayList<DataModel> dataModels;
    ListView listView;
    private View fragmentView;
    LinearLayout progressiebalk;
    LinearLayout opnieuwladenlayout;
    SwipeRefreshLayout swipe_refresh_layout;
    Button opnieuwladenknop;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       fragmentView = inflater.inflate(R.layout.fragment3, container, false);

        /// progressiebalk
        progressiebalk = fragmentView.findViewById(R.id.progressiebalk);
        // Opnieuw laden layout
        opnieuwladenlayout = fragmentView.findViewById(R.id.opnieuwladenlayout);
        // knop
        opnieuwladenknop = fragmentView.findViewById(R.id.opnieuwladenknop);

        // SwipeRefreshLayout
        swipe_refresh_layout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        // Every response path calls setRefreshing(false), which stops the spinner this gesture
        // starts.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_refresh_layout.setVisibility(View.VISIBLE);
                UpdateJSON();
            }
        });
        // Customize the progress circle
        swipe_refresh_layout.setColorSchemeResources(
                R.color.RED,
                R.color.RED,
                R.color.RED,
                R.color.RED
        );


        // Opnieuw laden knop
        opnieuwladenknop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // reload je json function
                UpdateJSON();
            }
        });

        // The first load is only queued here; its result arrives later through the listeners,
        // after the view has been returned.
        UpdateJSON();

        return fragmentView;
    }
    private void UpdateJSON()
    {
        // maxResults=50 caps the reply at one page, and no page token is read, so the list shows
        // at most 50 rows.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=PLxL0BAafyFAsAp-XmGEYQYIQH9uzJ2NZV&key=YOUR_API_KEY", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            // Filled in the same loop as dataModels, one entry per item, so a list
                            // position indexes the matching video id.
                            ArrayList<String> id_list = new ArrayList<>();

                            listView = fragmentView.findViewById(R.id.list);
                            dataModels = new ArrayList<>();
                            // getJSONArray, getJSONObject and getString throw when a key is
                            // missing, so one item without, say, thumbnails.high sends the whole
                            // load to the catch block even if earlier items parsed.
                            JSONArray jsonarray = response.getJSONArray("items");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonObject = jsonarray.getJSONObject(i);
                                JSONObject objectSnippet = jsonObject.getJSONObject("snippet");

                                    String title = objectSnippet.getString("title");
                                    String description = objectSnippet.getString("description");

                                    JSONObject objectThumb = objectSnippet.getJSONObject("thumbnails");
                                    JSONObject objectHigh = objectThumb.getJSONObject("high");
                                    String imgUrl = objectHigh.getString("url");

                                JSONObject objectId = objectSnippet.getJSONObject("resourceId");
                                String id = objectId.getString("videoId");

                                    // The last two DataModel fields get the fixed value "geen" for
                                    // every video row.
                                    dataModels.add(new DataModel(title, description, imgUrl, id, "geen", "geen"));
                                    id_list.add(id);

                            }
                            // Stops the pull-down spinner before the new rows are bound.
                            swipe_refresh_layout.setRefreshing(false);
                                adapter = new QuoteCustomVideoAdapter(dataModels, getActivity().getApplicationContext());

                            // Setting a new adapter replaces the old rows, so a refresh shows the
                            // fresh list instead of appending to it.
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Example: tapping the third row (position 2) reads
                                    // id_list[2], the videoId of items[2].
                                    String videoId = id_list.get(position);

                                    Intent intent = new Intent(getActivity(), GPlayerActivity.class);
                                    // The extra holds the bare video id, not a full URL, despite
                                    // its key name.
                                    intent.putExtra("YoutubeURL", videoId);
                                    startActivity(intent);

                                }
                            });
                            // On success the retry and progress layouts are hidden and the list
                            // container is shown.
                            opnieuwladenlayout.setVisibility(View.GONE);
                            progressiebalk.setVisibility(View.GONE);
                            swipe_refresh_layout.setVisibility(View.VISIBLE);
                        }

                        catch (Exception e) {
                            // Any failure in parsing or binding ends here and shows the retry
                            // layout.
                            e.printStackTrace();
                            opnieuwladenlayout.setVisibility(View.VISIBLE);
                            progressiebalk.setVisibility(View.GONE);
                            swipe_refresh_layout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the retry button so the user can call UpdateJSON again, and stops
                        // the swipe spinner.
                        opnieuwladenlayout.setVisibility(View.VISIBLE);
                        progressiebalk.setVisibility(View.GONE);
                        swipe_refresh_layout.setRefreshing(false);
                    }
                });
        // The request runs asynchronously on the queue held by the Globals singleton, so
        // UpdateJSON returns at once; calling it again while a request is pending queues a second
        // one, and each rebuilds the list when it answers.
        Globals.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
