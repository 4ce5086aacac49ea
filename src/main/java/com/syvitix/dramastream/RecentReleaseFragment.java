package com.syvitix.dramastream;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Shows recent episode releases scraped from the main page in a three-column grid. A shimmer
 * placeholder stays up until the rows are posted, and pull-to-refresh reloads the list.
 */
public class RecentReleaseFragment extends Fragment {

  RecyclerView recentReleasesRecyclerView;
  SwipeRefreshLayout swipeRefreshLayout;
  ArrayList<EpisodeListModel> recentReleasesList = new ArrayList<>();
  Document doc;
  String dramaLink;
  EpisodeListAdapter episodeListAdapter;
  LinearLayoutManager linearLayoutManager;
  ShimmerFrameLayout mShimmerViewContainer;
  Activity activity;
  Document docc;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_recent_release,
            container, false);

    // getActivity can return null when the fragment is not attached. activity then stays
    // null, and every UI post in Pagination is skipped.
    if (getActivity()!= null)
      activity = getActivity();

    // An empty domain means none is set yet, so fall back to the default host before the first
    // fetch builds its request.
    if(Constant.DOMAIN_MAIN.equals("")){
      Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
    }

    recentReleasesRecyclerView = view.findViewById(R.id.recent_releases_recyclerView);
    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_lyt);
    mShimmerViewContainer =  view.findViewById(R.id.mShimmerViewContainer);
    mShimmerViewContainer.startShimmer();

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {

        mShimmerViewContainer.setVisibility(View.VISIBLE);
        // A new list keeps the refetched rows from being appended after the old ones, while
        // the grid still shows the old list until the new one is complete.
        recentReleasesList = new ArrayList<>();
        Pagination();

      }
    });

    recentReleasesRecyclerView.setLayoutManager(new GridLayoutManager(activity,
            3));
    Pagination();
    return view;
  }

  /**
   * Network access is not allowed on Android's main thread, so the page is fetched and parsed on a
   * new thread. Each li becomes one EpisodeListModel, and view changes go through runOnUiThread.
   */
  private void Pagination() {
    new Thread() {

      public void run() {
        // This fetch fills the list that was current when it started.
        ArrayList<EpisodeListModel> releases = recentReleasesList;

        try {

          // 6*1000 = 6000 ms. If the timeout expires, Jsoup throws an IOException, which the catch
          // below handles.
          doc = Jsoup.connect(Constant.DOMAIN_MAIN).timeout(6*1000).get();
          Elements containerTab = doc.select("div.tab-content.left-tab-1.selected > ul");
          Elements list = containerTab.select("li");

          for (int i = 0; i < list.size(); i++) {

            Log.i("Drama Title", " " + list.get(i).select("a > img").attr("alt"));
            Log.i("link", " " + list.get(i).select("a").attr("href"));
            Log.i("img link", " " + list.get(i).select("a > img").attr("data-original"));

            // Each li is expected to hold three spans: index 0 the subbed label, 1 the release
            // time, 2 the episode. A missing one reads as "".
            Elements spanList = list.get(i).select("a>span");

            Log.i("Subbed or not", " " + spanList.eq(0).text());
            Log.i("Release time", " " + spanList.eq(1).text());
            Log.i("Which Episode", " " + spanList.eq(2).text());
            Log.i("_________", "____________________________");

            releases.add(new EpisodeListModel(list.get(i).select("a > img").attr("data-original"),
                    list.get(i).select("a > img").attr("alt"),
                    spanList.eq(1).text(),
                    spanList.eq(2).text(),
                    list.get(i).select("a").attr("href"),
                    spanList.eq(0).text()));

          }

          // The adapter is set once every row is parsed, also when there is none, and the post
          // hides the shimmer.
          episodeListAdapter = new EpisodeListAdapter(getContext(), releases,
                  activity);
          if (activity != null){
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                recentReleasesRecyclerView.setAdapter(episodeListAdapter);
                mShimmerViewContainer.setVisibility(View.GONE);
                mShimmerViewContainer.stopShimmer();
                // The first load from onCreateView has no spinner running, so it is stopped only
                // during a pull-to-refresh.
                if (swipeRefreshLayout.isRefreshing()) {
                  swipeRefreshLayout.setRefreshing(false);
                }
              }
            });
          }

          Log.d("jsoup", "size: " + list.size());

        } catch (IOException e) {
          e.printStackTrace();
          if (activity!=null){
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {

                Toast.makeText(activity, "Something went wrong\nTry again later...", Toast.LENGTH_SHORT).show();
                mShimmerViewContainer.setVisibility(View.GONE);
                mShimmerViewContainer.stopShimmer();
                // Pull-to-refresh is left enabled so the user can retry after a failed fetch.
                swipeRefreshLayout.setEnabled(true);

                if (swipeRefreshLayout.isRefreshing()) {
                  swipeRefreshLayout.setRefreshing(false);
                }
              }
            });
          }

        }
      }
    }.start();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Repeats the empty-domain fallback so later fetches from this screen have a host.
    if(Constant.DOMAIN_MAIN.equals("")){
      Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
