/*
 * Shows a three-column grid of dramas scraped from one listing page. onCreate reads the page title
 * and relative link from the launching intent, starts a shimmer placeholder and sizes the cells.
 * Pagination then fetches the page on a background thread, turns each list entry into a
 * CommonListModel and hands the list to AllListAdapter on the UI thread. A failed request, or a
 * page without the expected list, leaves the grid hidden and shows a toast.
 */
package com.syvitix.dramastream;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ListViewActivity extends AppCompatActivity {

    String title;
    String URL;
    ArrayList<CommonListModel> dramaList = new ArrayList<>();
    AllListAdapter ListAdapter;
    RecyclerView listRecyclerView;
    Document doc;
    int width;
    int height;
    TextView titleText;
    ShimmerFrameLayout mShimmerViewContainer;

    Activity activity;

    /**
     * Reads the display metrics of the system resources, so the value is the whole screen width in
     * pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_background));
        }
        title = getIntent().getStringExtra("title");
        URL = getIntent().getStringExtra("link");
        listRecyclerView = findViewById(R.id.recyclerView);
        titleText = findViewById(R.id.title);
        mShimmerViewContainer = findViewById(R.id.mShimmerViewContainer);
        mShimmerViewContainer.startShimmer();
        // Each column gets a third of the screen, with a 9:16 portrait height. On a
        // 1080-pixel-wide screen this gives cells of 360 by 640.
        width = getScreenWidth() / 3;
        height = (width * 16) / 9;
        titleText.setText(title);

        listRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // Called once per onCreate. Each call appends to dramaList, so calling it again would
        // repeat the entries.
        Pagination();


    }

    private void Pagination() {
        // An empty domain falls back to DOMAIN_ONE_URL before any request is built.
        if (Constant.DOMAIN_MAIN.equals("")) {
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
        Thread thread = new Thread() {
            public void run() {
                try {
                    // URL holds only the path taken from the intent. The request throws an
                    // IOException if it gets no response within 6000 ms.
                    doc = Jsoup.connect(Constant.DOMAIN_MAIN + URL).timeout(6000).get();

                    // Only the first list under the selected tab is read. A page without it
                    // fails like a failed request.
                    Elements elements = doc.select("div.tab-content.left-tab-1.selected > ul").get(0).select("li");

                    for (int i = 0; i < elements.size(); i++) {

                        // Each entry takes its name from the h3 heading and its image from the
                        // data-original attribute. Its link is made absolute by putting the domain
                        // in front of the href.
                        dramaList.add(new CommonListModel(
                                elements.get(i).select("a > h3").text(),
                                Constant.DOMAIN_MAIN + elements.get(i).select("a").attr("href"),
                                elements.get(i).select("a > img").attr("data-original")
                        ));
                    }
                    // The grid gets its adapter, is shown and the shimmer hidden only after every
                    // row is added. View changes go through runOnUiThread because this code runs
                    // on the worker thread.
                    ListAdapter = new AllListAdapter(ListViewActivity.this, dramaList, width, height);
                    // activity is set in onCreate before this thread starts, so this check passes
                    // once onCreate has run.
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listRecyclerView.setAdapter(ListAdapter);
                                listRecyclerView.setVisibility(View.VISIBLE);
                                mShimmerViewContainer.setVisibility(View.GONE);
                            }
                        });
                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // On a failure the shimmer is hidden and a toast appears. The grid
                    // stays hidden.
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShimmerViewContainer.setVisibility(View.GONE);
                                Toast.makeText(ListViewActivity.this, "Something went wrong\nTry again later...", Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            }
        };
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
