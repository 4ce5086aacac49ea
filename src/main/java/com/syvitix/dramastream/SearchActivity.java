/*
 * Searches dramas by title and shows the matches in a vertical list. Typing is debounced through a
 * main-thread Handler: each edit cancels the pending check and schedules a new one, so a search
 * starts only once typing pauses. Tapping the arrow drawable searches at once, and Enter only
 * hides the keyboard. SearchThisQuery fetches and parses the results page on a worker thread, then
 * posts to the UI thread, which replaces searchList and its adapter, toggles the list and the
 * found-nothing text, hides the progress bar and restores the arrow.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchActivity extends AppCompatActivity {


    RecyclerView searchRecyclerview;
    public String query = "";
    ArrayList<CommonListModel> searchList = new ArrayList<>();
    SearchListAdapter searchListAdapter;
    Document doc;
    TextView showingResults, foundNothing;
    EditText searchview;
    ProgressBar progressBar;
    long delay = 800; // 800 ms
    long last_text_edit = 0;
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and the posted checker can touch views directly.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchRecyclerview = findViewById(R.id.recyclerView);
        showingResults = findViewById(R.id.showing_results);
        foundNothing = findViewById(R.id.found_nothing_text);
        progressBar = findViewById(R.id.progress_circular);
        searchRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchList.clear();
        // This adapter is not attached here. The RecyclerView gets its first adapter in
        // SearchThisQuery.
        searchListAdapter = new SearchListAdapter(this, searchList);
        searchview = findViewById(R.id.searchview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The status bar color is set only on API 23 and up, and older versions keep the
            // theme's color.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_background));
        }

        //runnable to check for user input
        Runnable input_finish_checker = new Runnable() {
            public void run() {
                // The checker is posted 800 ms after the edit that set last_text_edit, so the test
                // compares against a point only 300 ms after that edit. An edit at t=1000 runs the
                // check near t=1800, which is past 1300, so the search starts.
                if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The right arrow is dropped while a search runs. A tap then finds no right
                    // drawable, the touch handler's catch absorbs it, and nothing happens until
                    // the search ends and restores the arrow.
                    searchview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
                    showingResults.setText("Showing results for: " + searchview.getText().toString());
                    SearchThisQuery(searchview.getText().toString());
                }
            }
        };

        //changelistener on edittext
        searchview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //remove previously scheduled tasks
                handler.removeCallbacks(input_finish_checker);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                //after every fixed milli seconds, execute input_finish_checker
                if (s.length() > 0) {
                    // Empty text schedules nothing, and the pending check was already removed in
                    // onTextChanged. Clearing the box therefore leaves the last results on screen.
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });

        //if user taps enter on keyboard, hide the keyboard
        searchview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchview.getWindowToken(), 0);

                    // Returning true consumes the Enter key-down. Every other key, and the key-up,
                    // returns false and gets normal handling.
                    return true;
                }

                return false;
            }
        });

        //if user taps right arrow on edit text, perform search operation
        searchview.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // A touch counts as a tap on the arrow when its x lies within the arrow's
                    // width from the view's right edge. For example, with the right edge at 1000
                    // and an arrow 64 wide, x must be 936 or more. Returning true consumes that
                    // touch.
                    if (event.getRawX() >= (searchview.getRight() - searchview.getCompoundDrawables()[2].getBounds().width())) {
                        SearchThisQuery(searchview.getText().toString());
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });
    }

    private void SearchThisQuery(String querySearched) {

        // The old results are dropped and an empty adapter is attached before the fetch, so stale
        // rows disappear while the request runs.
        searchList.clear();
        searchListAdapter = new SearchListAdapter(this, searchList);
        searchRecyclerview.setAdapter(searchListAdapter);

        // Only the exact empty string takes the else branch. A query of spaces is sent as it is.
        if(!querySearched.equals("")) {


            new Thread() {

                public void run() {

                    try {
                        // The query is URL-encoded as UTF-8, so "love story" is sent as
                        // love+story. The request gives up after 6000 ms and then lands in the
                        // IOException branch.
                        doc = Jsoup.connect(Constant.DOMAIN_MAIN + "/search?type=movies&keyword=" + URLEncoder.encode(querySearched, "UTF-8")).timeout(6 * 1000).get();
                        Elements containerUL = doc.select("div.tab-content.left-tab-1.selected > ul");
                        // A page without the results ul goes to showFoundNothing with "ul". A ul
                        // with no li entries goes there with "li".
                        if (containerUL.size() != 0){
                            Elements titleList = containerUL.get(0).select("li");
                            if(titleList.size() != 0){
                                // Each search fills a list of its own and shows it once complete,
                                // so searches that run together don't mix their results.
                                ArrayList<CommonListModel> results = new ArrayList<>();
                                for (int i = 0; i < titleList.size(); i++) {

                                    // Each row takes its title from the h3 text and its image from
                                    // the img data-original attribute, and the anchor href is
                                    // appended to the current domain to form the details link.
                                    results.add(new CommonListModel(titleList.get(i).select("a > h3").text(),
                                            Constant.DOMAIN_MAIN + titleList.get(i).select("a").attr("href"),
                                            titleList.get(i).select("a > img").attr("data-original")));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The field is replaced only on the UI thread, after the
                                        // worker has filled results, so the adapter never sees a
                                        // list that is still being filled.
                                        searchList = results;
                                        searchListAdapter = new SearchListAdapter(SearchActivity.this, searchList);
                                        searchRecyclerview.setVisibility(View.VISIBLE);
                                        foundNothing.setVisibility(View.GONE);
                                        searchRecyclerview.setAdapter(searchListAdapter);
                                        progressBar.setVisibility(View.GONE);
                                        searchview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_right, 0);
                                    }
                                });
                            } else {
                                showFoundNothing("li");
                            }
                            Log.d("jsoup", "size: " + titleList.size());
                        } else {
                            showFoundNothing("ul");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a network or HTTP failure the list stays as it was cleared before the
                        // fetch. This branch only hides the progress bar, restores the arrow and
                        // shows a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                searchview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_right, 0);
                                Toast.makeText(SearchActivity.this, "There is a problem! Try again later", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            searchList.clear();
            searchListAdapter = new SearchListAdapter(this, searchList);
            searchRecyclerview.setAdapter(searchListAdapter);
            // The swap to the found-nothing text happens only while the list is visible. When it
            // is already hidden the views stay as they are and only the list is emptied.
            if (searchRecyclerview.getVisibility() == View.VISIBLE) {
                searchRecyclerview.setVisibility(View.GONE);
                foundNothing.setVisibility(View.VISIBLE);
                searchview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_right, 0);
            }
        }
    }

    /**
     * Clears the results, hides the list and the progress, shows the found-nothing text and
     * restores the arrow. It is called from the worker thread, so it posts to the UI thread.
     */
    private void showFoundNothing(String missingElement) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchList.clear();
                searchListAdapter = new SearchListAdapter(SearchActivity.this, searchList);
                searchRecyclerview.setAdapter(searchListAdapter);
                searchRecyclerview.setVisibility(View.GONE);
                foundNothing.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                searchview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_right, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty domain is reset to the first URL each time the screen resumes, so the next
        // search URL is never built from an empty host.
        if(Constant.DOMAIN_MAIN.equals("")){
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
