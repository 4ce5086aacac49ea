/*
 * Lists the bookmarked dramas stored in the default shared preferences as one vertical list, and
 * rebuilds it on each resume so the list is current whenever the screen returns. onCreateView only
 * binds the views. onResume clears the shared list and calls loadDetails, which hands off to
 * fetchData to parse the stored JSON, fill the list and attach a SearchListAdapter, whose rows
 * open the drama details screen when tapped. When nothing is stored or the array is empty, an
 * image is shown instead.
 */
package com.syvitix.dramastream;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class RecentWatchedFragment extends Fragment {

    RecyclerView watchlistRecyclerview;
    SearchListAdapter watchlistAdapter;
    ArrayList<CommonListModel> watchlistModelArrayList = new ArrayList<>();
    String title, imageLink, episodeCount, dramaLink, status = "sai";
    Document doc;
    int i;
    Activity activity;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    ImageView nothingFoundImage;

    public RecentWatchedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recent_watched, container, false);

        if (getActivity()!= null)
            activity = getActivity();
        nothingFoundImage = view.findViewById(R.id.found_nothing_image);
        watchlistRecyclerview = view.findViewById(R.id.recent_releases_recyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps a resume from appending every bookmark a second time after the rows
        // added on the previous resume.
        watchlistModelArrayList.clear();
        loadDetails();
        if(Constant.DOMAIN_MAIN.equals("")){
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
    }

    private void loadDetails() {
        fetchData();
    }

    private void fetchData() {

        watchlistRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The value is expected to be JSON object text whose bookmarks array holds objects with
        // title, link and img_link keys. An absent value reads as an empty string and goes to the
        // else branch.
        String bookmark = sharedPreferences.getString("BookMark", "");

        // This is a substring test, not a parse. Text that contains the word but is not an object
        // holding that array, or an entry missing one of the three keys, raises JSONException and
        // ends in the toast.
        if (bookmark.contains("bookmarks")) {

            try {
                JSONObject jsonObject = new JSONObject(bookmark);
                JSONArray jsonArray = jsonObject.getJSONArray("bookmarks");
                if (jsonArray.length() == 0){
                    nothingFoundImage.setVisibility(View.VISIBLE);
                } else {
                    nothingFoundImage.setVisibility(View.GONE);
                    // newest bookmarks first
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        // With three stored entries the loop reads indices 2, 1, 0, so the entry
                        // saved last becomes row 0.
                        JSONObject object = jsonArray.getJSONObject(i);
                        watchlistModelArrayList.add(
                                new CommonListModel(object.get("title").toString(),
                                        object.get("link").toString(),
                                        object.get("img_link").toString()));
                        // The adapter wraps the same list object that keeps growing, so after the
                        // last pass it covers every row.
                        watchlistAdapter = new SearchListAdapter(getContext(), watchlistModelArrayList);
                        watchlistRecyclerview.setAdapter(watchlistAdapter);
                    }
                }
                Log.i("json", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Try again later", Toast.LENGTH_SHORT).show();
            }
        } else {
            nothingFoundImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
