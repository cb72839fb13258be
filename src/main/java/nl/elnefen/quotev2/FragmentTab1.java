/*
 * Shows a pull-to-refresh list of quotes fetched as a JSON array through Volley, and opens a
 * detail fragment when a row is tapped. onCreateView inflates the layout, looks up the progress,
 * reload and refresh views, wires both the swipe gesture and the reload button to UpdateJSON, and
 * starts the first load. The success listener parses each object into a DataModel row plus a
 * parallel list of ids, installs a new adapter and hides the progress and reload views. Parse or
 * network failures instead show the reload layout and stop the refresh spinner.
 */
package nl.elnefen.quotev2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import nl.elnefen.quotev2.helpers.DataModel;
import nl.elnefen.quotev2.helpers.Globals;
import nl.elnefen.quotev2.helpers.QuoteCustomAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTab1 extends Fragment {

    ListView listView;
    /**
     * Static, so the adapter last built by any instance of this fragment is the one held here; it
     * is replaced on every successful load.
     */
    private static QuoteCustomAdapter adapter;
    /**
     * Reassigned to a new list on each successful response, so a refresh rebuilds the rows instead
     * of appending to them.
     */
    ArrayList<DataModel> dataModels;
    public static final String TAG = "Fragment_1_TAG";
    /**
     * Kept so the response listener can look up the list view long after onCreateView has
     * returned.
     */
    private View fragmentView;
    LinearLayout opnieuwladenlayout;
    Button opnieuwladenknop;
    LinearLayout progressiebalk;
    SwipeRefreshLayout swipe_refresh_layout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // We have a fragmentView which will be our XML layout
        fragmentView = inflater.inflate(R.layout.fragment1, container, false);

        progressiebalk = fragmentView.findViewById(R.id.progressiebalk);
        opnieuwladenlayout = fragmentView.findViewById(R.id.opnieuwladenlayout);
        opnieuwladenknop = fragmentView.findViewById(R.id.opnieuwladenknop);

        swipe_refresh_layout = fragmentView.findViewById(R.id.swipe_refresh_layout);

        // The cast requires the app's Application class to be Globals; any other class throws
        // ClassCastException here.
        Globals g = ((Globals) getActivity().getApplication());
        g.heeftgedeeld = false;

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
              swipe_refresh_layout.setVisibility(View.VISIBLE);
              // The same method the reload button and the initial load use, so all three paths end
              // in the same success and failure handling.
              UpdateJSON();
           }
        });

        swipe_refresh_layout.setColorSchemeResources(R.color.RED, R.color.RED, R.color.RED, R.color.RED);

        opnieuwladenknop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                UpdateJSON();
            }
        });

        // The first load starts as soon as the view exists; the listeners above are already set,
        // so a failure here can still be retried with the button or by swiping.
        UpdateJSON();

        return fragmentView;
    }

    private void UpdateJSON() {
        // A new GET request is built on every call; Volley delivers both listeners on the main
        // thread, so they may touch views directly.
        JsonArrayRequest readQuotes = new JsonArrayRequest("https://api.example/quote/quote_frontend.php?id=0&z=0",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray array) {

                        try {

                            // Filled in the same order as dataModels, so a row's position in the
                            // list is also its index here.
                            ArrayList<String> id_list = new ArrayList<>();

                            // Looked up on each response rather than in onCreateView; fragmentView
                            // must already be set, which holds because every call to this method
                            // comes after the inflate.
                            listView = fragmentView.findViewById(R.id.list);
                            dataModels = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = (JSONObject) array.get(i);
                                // getString throws JSONException when a key is missing, so one
                                // incomplete object stops the whole update and the catch below
                                // shows the reload layout.
                                String quote_id = object.getString("node_id");
                                String quote_title = object.getString("name");
                                String quote_text = object.getString("intro");
                                String publish_date = object.getString("publish_date");
                                String quote_image = object.getString("image");
                                String url = object.getString("url");
                                String exclusive = object.getString("exclusive");
                                String breaking = object.getString("breaking");

                                dataModels.add(new DataModel(quote_title, quote_text, quote_image, quote_id, exclusive, breaking));
                                id_list.add(quote_id);
                            }
                            // Reached only when every object parsed, so the spinner stops here on
                            // success and in the catch below on failure.
                            swipe_refresh_layout.setRefreshing(false);

                            try {
                                adapter = new QuoteCustomAdapter(dataModels, getActivity().getApplicationContext());
                                listView.setAdapter(adapter);


                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // With three parsed objects, tapping the second row gives
                                        // position 1 and the id of the second object.
                                        String ez_id = id_list.get(position);

                                        Bundle extras = new Bundle();
                                        extras.putString("ez_id", ez_id);

                                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                                        Fragment fragment = new FragmentTab1_detailView();
                                        fragment.setArguments(extras);

                                        // Animations only apply to operations added after this call
                                        ft.setCustomAnimations(R.anim.slide_in_right, 0);
                                        // add rather than replace, so this list fragment stays
                                        // underneath, and addToBackStack lets the back button
                                        // remove the detail view.
                                        ft.add(R.id.content, fragment);
                                        ft.addToBackStack(null);
                                        ft.show(fragment);
                                        ft.commit();
                                    }
                                });
                            } catch(Exception e) { }

                            // Clearing both the reload layout and the progress bar here also
                            // undoes any earlier failure state once a retry succeeds.
                            opnieuwladenlayout.setVisibility(View.GONE);
                            progressiebalk.setVisibility(View.GONE);
                            swipe_refresh_layout.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // setAdapter was not reached, so the list view keeps the adapter and
                            // rows from the last good load.
                            opnieuwladenlayout.setVisibility(View.VISIBLE);
                            progressiebalk.setVisibility(View.GONE);
                            swipe_refresh_layout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the reload layout shows and the spinner stops; the list stays
                        // as it was.
                        opnieuwladenlayout.setVisibility(View.VISIBLE);
                        progressiebalk.setVisibility(View.GONE);
                        swipe_refresh_layout.setRefreshing(false);
                    }
                });

        // Add the request to the RequestQueue.
        Globals.getInstance().addToRequestQueue(readQuotes);
    }



}
