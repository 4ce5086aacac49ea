/*
 * Builds a drama browser's home screen by scraping listing pages, with Jsoup, from the site in
 * Constant.DOMAIN_MAIN and showing them as horizontal rows. onCreateView binds the views and click
 * handlers, then starts LoadDetails on a worker thread, which fetches the trending slider, the
 * popular section and the Chinese section. Each section passes its finished adapter to the main
 * thread, and the shimmer placeholder gives way to the scroll view once all three attempts have
 * ended. A load-more button starts LoadMoreDetails, which fetches the Japanese, Thai and Taiwanese
 * sections the same way, and onResume rebuilds the recently watched row from JSON kept in the
 * default shared preferences. Section, genre and see-all buttons open ListViewActivity with a
 * title and a path relative to the domain, and the search bar opens SearchActivity.
 */
package com.syvitix.dramastream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Worker threads fill the list fields and adapters below, and every touch of a view from those
 * threads is posted through the captured activity. Results are never returned directly.
 */
public class HomeFragment extends Fragment {
    /**
     * Holds the last parsed page. Every request in both worker threads reassigns it, and each pass
     * reads it right after its own assignment.
     */
    Document Doc;
    EditText searchText;
    TrendingListAdapter trendingListAdapter;
    /**
     * One adapter type serves the popular row and the four country rows. Each is built off the
     * main thread once its list is complete.
     */
    PopularListAdapter popularListAdapter,thaiListAdapter,taiwaneseListAdapter,japaneseListAdapter,chineseListAdapter;
    RecentListAdapter recentlyWatchedLisAdapter;

    RecyclerView trendingRecyclerview,popularRecyclerview,recentlyWatchedRecyclerView,thaiDramaRecyclerview,taiwaneseDramaRecyclerview,japaneseDramRecyclerview,chineseDramaRecyclerview;
    TextView telegramBn, supportBn;
    RelativeLayout lytSearchview;

    ConstraintLayout recentlyWatchedConstrainLayout;

    LinearLayout thaiAndTaiwanLyt,supportLyt;
    Activity activity;

    LinearLayoutManager layoutManager;
    ShimmerFrameLayout mShimmerViewContainer;
    Dialog dialog;
    ImageView help,loadMoreBtn;
    ViewTarget target;
    /**
     * The popular, trending and Chinese lists are appended to by LoadDetails. The Japanese, Thai
     * and Taiwanese lists are replaced with new lists on each LoadMoreDetails pass.
     */
    ArrayList<CommonListModel> popularList = new ArrayList<>();
    /**
     * Cleared in onResume before recentlyWatched refills it, so returning to the screen does not
     * stack duplicate entries.
     */
    ArrayList<RecentListModel> recentDramaList = new ArrayList<>();
    ArrayList<CommonListModel> trendingList = new ArrayList<>();
    ArrayList<CommonListModel> thaiDramaList = new ArrayList<>();
    ArrayList<CommonListModel> taiwaneseDramaList = new ArrayList<>();
    ArrayList<CommonListModel> japaneseDramaList = new ArrayList<>();
    ArrayList<CommonListModel> chineseDramaList = new ArrayList<>();
    /**
     * Counts failed sections in LoadDetails, one per try block. Three failures, one per section,
     * send the user to ErrorActivity.
     */
    int errorCount = 0;
    NestedScrollView mNestedScrollView;
    ProgressBar progressCircularLoadMore;
    TextView actionBtn, comedyBtn, fantasyBtn, friendshipBtn, horrorBtn, medicalBtn, mysteryBtn,romanceBtn,schoolBtn,zombieBtn;
    ImageView popularKDramaNext, chineseDramaNext, japaneseDramaNext,thaiDramaNext,taiwaneseDramaNext;
    /**
     * Paths relative to Constant.DOMAIN_MAIN. They are set in onCreateView, used as request paths
     * by the loaders, and passed as the "link" extra to ListViewActivity by the see-all arrows.
     */
    private String popularKDramaPaginationLink="",chineseDramaPaginationLink="",japaneseDramaPaginationLink="",thaiDramaPaginationLink="",taiwaneseDramaPaginationLink="";
    /**
     * Binds every view and listener before any loader starts, because the worker threads post to
     * these fields. LoadDetails is started last, after the row layout managers are set.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The activity is captured only when the fragment is attached. Click handlers and both
        // worker threads rely on this field instead of calling getActivity again.
        if(getActivity() != null){
            activity = getActivity();
        }
        // One dialog instance is reused by every help tap. showCustomDialogue only swaps its
        // content.
        dialog =  new Dialog(getActivity());

        help = view.findViewById(R.id.help);
        lytSearchview = view.findViewById(R.id.lytSearchview);
        mNestedScrollView = view.findViewById(R.id.home_scroll_lyt);
        mShimmerViewContainer = view.findViewById(R.id.mShimmerViewContainer);
        loadMoreBtn = view.findViewById(R.id.load_more_img);
        thaiAndTaiwanLyt = view.findViewById(R.id.thai_and_taiwanese_lyt);
        progressCircularLoadMore = view.findViewById(R.id.progress_circular_load_more);
        recentlyWatchedConstrainLayout = view.findViewById(R.id.recent_lyt_constraintLayout);
        recentlyWatchedRecyclerView = view.findViewById(R.id.recently_watched_recyclerview);

        telegramBn = view.findViewById(R.id.join_telegram);
        supportBn = view.findViewById(R.id.support_bn);
        supportLyt = view.findViewById(R.id.support_lyt);
        // Opens the store listing through an ACTION_VIEW intent, so the system picks the app that
        // handles the link.
        supportBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                activity.startActivity(browserIntent);
            }
        });
        // Opens a channel link with ACTION_VIEW. The handling app is chosen by the system.
        telegramBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://t.me/example_channel"));
                activity.startActivity(browserIntent);
            }
        });
        // The shimmer runs as a placeholder until LoadDetails posts the step that hides it and
        // shows the scroll view.
        mShimmerViewContainer.startShimmer();
        // Points the first-run showcase at the help icon. The showcase is built later, in
        // LoadDetails, once content is shown.
        target = new ViewTarget(help);
        // Falls back to the first domain when none is set, so every request URL and every item
        // link has a host prefix.
        if (Constant.DOMAIN_MAIN == null || Constant.DOMAIN_MAIN.equals("")) {
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
        // Each see-all arrow reads its path field when tapped, not when bound, so whatever value
        // the field holds at tap time is sent.
        popularKDramaPaginationLink ="/most-popular-drama";
        chineseDramaPaginationLink = "/country/chinese-drama.html";
        japaneseDramaPaginationLink = "/country/japanese-drama.html";
        thaiDramaPaginationLink = "/country/thai-drama.html";
        taiwaneseDramaPaginationLink = "/country/taiwanese-drama.html";

        popularKDramaNext = view.findViewById(R.id.kdrama_next);
        // Opens the full paginated list for the section. ListViewActivity receives a display title
        // and the relative path to load.
        popularKDramaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Popular Dramas");
                intent.putExtra("link", popularKDramaPaginationLink);
                activity.startActivity(intent);
            }
        });
        chineseDramaNext = view.findViewById(R.id.chinese_next);
        chineseDramaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Chinese Dramas");
                intent.putExtra("link", chineseDramaPaginationLink);
                activity.startActivity(intent);
            }
        });
        japaneseDramaNext = view.findViewById(R.id.japanese_next);
        japaneseDramaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Japanese Dramas");
                intent.putExtra("link", japaneseDramaPaginationLink);
                activity.startActivity(intent);
            }
        });
        thaiDramaNext = view.findViewById(R.id.thai_next);
        thaiDramaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Thai Dramas");
                intent.putExtra("link", thaiDramaPaginationLink);
                activity.startActivity(intent);
            }
        });
        taiwaneseDramaNext = view.findViewById(R.id.taiwanese_next);
        taiwaneseDramaNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Taiwanese Dramas");
                intent.putExtra("link", taiwaneseDramaPaginationLink);
                activity.startActivity(intent);
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialogue();
            }
        });
        // Each genre button sends a fixed relative path under /genre/ together with a display
        // title. The case of the path differs between genres, for example "Medical.html" and
        // "action.html", and it is sent exactly as written.
        actionBtn = view.findViewById(R.id.action_btn);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Action");
                intent.putExtra("link", "/genre/action.html");
                activity.startActivity(intent);
            }
        });

        comedyBtn = view.findViewById(R.id.comedy_btn);
        comedyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Comedy");
                intent.putExtra("link", "/genre/comedy.html");
                activity.startActivity(intent);
            }
        });
        fantasyBtn = view.findViewById(R.id.fantasy);
        fantasyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Fantasy");
                intent.putExtra("link", "/genre/fantasy.html");
                activity.startActivity(intent);
            }
        });
        friendshipBtn = view.findViewById(R.id.friendship_btn);
        friendshipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Friendship");
                intent.putExtra("link", "/genre/friendship.html");
                activity.startActivity(intent);
            }
        });
        horrorBtn = view.findViewById(R.id.horror_btn);
        horrorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Horror");
                intent.putExtra("link", "/genre/horror.html");
                activity.startActivity(intent);
            }
        });
        medicalBtn = view.findViewById(R.id.medical_btn);
        medicalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Medical");
                intent.putExtra("link", "/genre/Medical.html");
                activity.startActivity(intent);
            }
        });
        mysteryBtn = view.findViewById(R.id.mystery_btn);
        mysteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Mystery");
                intent.putExtra("link", "/genre/mystery.html");
                activity.startActivity(intent);
            }
        });
        romanceBtn = view.findViewById(R.id.romance_btn);
        romanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Romance");
                intent.putExtra("link", "/genre/romance.html");
                activity.startActivity(intent);
            }
        });
        schoolBtn = view.findViewById(R.id.school_btn);
        schoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "School");
                intent.putExtra("link", "/genre/School.html");
                activity.startActivity(intent);
            }
        });
        zombieBtn = view.findViewById(R.id.zombie_btn);
        zombieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("title", "Zombie");
                intent.putExtra("link", "/genre/zombie.html");
                activity.startActivity(intent);
            }
        });
        // The whole search bar layout is the tap target. Typing happens in SearchActivity, not in
        // this fragment.
        lytSearchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                getContext().startActivity(intent);
            }
        });


        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        // The Thai and Taiwanese rows are bound to view ids with other names. The fields, not the
        // ids, decide which list each row shows.
        popularRecyclerview = view.findViewById(R.id.popular_recyclerview);
        trendingRecyclerview = view.findViewById(R.id.trending_recyclerview);
        thaiDramaRecyclerview = view.findViewById(R.id.melodrama_recyclerview);
        taiwaneseDramaRecyclerview = view.findViewById(R.id.school_dramas_recyclerview);
        japaneseDramRecyclerview = view.findViewById(R.id.japanese_dramas_recyclerview);
        chineseDramaRecyclerview = view.findViewById(R.id.chinese_drama_recyclerview);

        // Each row gets its own horizontal layout manager, because a layout manager can be
        // attached to only one RecyclerView.
        popularRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        trendingRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        thaiDramaRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        taiwaneseDramaRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        japaneseDramRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        chineseDramaRecyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Hiding the button before fetching keeps a second tap from starting a parallel pass. The
        // failure path shows it again, and on success it stays hidden.
        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreBtn.setVisibility(View.GONE);
                progressCircularLoadMore.setVisibility(View.VISIBLE);
                LoadMoreDetails();
            }
        });
        // Starts the background fetch. It returns at once, and the rows fill in later, as each
        // section finishes.
        LoadDetails();
        // PagerSnapHelper makes the trending carousel settle on one item per swipe instead of
        // scrolling freely.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(trendingRecyclerview);
        return view;

    }

    /**
     * Runs after onCreateView on first display and again on every return to the screen, so the
     * recently watched row reflects entries saved while another screen was open.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same empty-domain fallback as onCreateView. It matters here because recentlyWatched
        // prefixes every stored link with the domain.
        if (Constant.DOMAIN_MAIN.equals("")) {
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
        recentDramaList.clear();
        recentlyWatched();

    }

    /**
     * Reads the JSON stored under "theJson", which is expected to be an object whose
     * "recentWatchedArray" holds objects with title, link, img_link and time. It builds one row
     * item per entry, with the link made absolute by prefixing the current domain.
     */
    private void recentlyWatched() {
        recentlyWatchedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String theJson = sharedPreferences.getString("theJson", "");
        assert theJson != null;
        // This is a substring test, not a parse. A value that contains the key but is not valid
        // JSON reaches the catch, which leaves the row's visibility unchanged.
        if (theJson.contains("recentWatchedArray")) {
            try {
                JSONObject jsonObj = new JSONObject(theJson);
                JSONArray recentWatchedJSONArray = jsonObj.getJSONArray("recentWatchedArray");

                // Walks the array backwards from index min(length-1, 10) down to 0. With 3 stored
                // entries it reads indices 2, 1, 0. With 15 it reads indices 10 down to 0, 11
                // items, and the entries at 11 to 14 are not read. An empty array starts at -1 and
                // adds nothing.
                for (int i = Math.min(recentWatchedJSONArray.length() - 1, 10); i >= 0; i--) {
                    JSONObject obj = recentWatchedJSONArray.getJSONObject(i);
                    recentDramaList.add(new RecentListModel(
                            obj.get("title").toString(),
                            Constant.DOMAIN_MAIN + obj.get("link").toString(),
                            obj.get("img_link").toString(),
                            obj.get("time").toString()

                    ));
                    // A new adapter is set on each iteration. The one set after the last add holds
                    // the whole list.
                    recentlyWatchedLisAdapter = new RecentListAdapter(activity, recentDramaList);
                    recentlyWatchedRecyclerView.setAdapter(recentlyWatchedLisAdapter);
                }
                // The row is shown only when at least one entry exists. An empty array leaves its
                // visibility as it was.
                if(recentWatchedJSONArray.length() != 0) {
                    recentlyWatchedConstrainLayout.setVisibility(View.VISIBLE);
                }
                Log.i("json", jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no stored key the row is hidden, so a new install shows no empty section.
            recentlyWatchedConstrainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the dialog's content each time it opens, so the close and report handlers are bound
     * to the views currently shown.
     */
    private void showCustomDialogue() {
        dialog.setCancelable(true);
        View view1 = getActivity().getLayoutInflater().inflate(R.layout.help_dialogue, null);
        dialog.setContentView(view1);
        ImageView closeBtn = view1.findViewById(R.id.close_dialogue);
        TextView reportIssueBtn = view1.findViewById(R.id.report_issue_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        reportIssueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device model and maker go into the subject line, so each report names the
                // hardware it came from.
                String deviceModelName = android.os.Build.MODEL;
                String deviceManufacturer = android.os.Build.MANUFACTURER;

                // ACTION_SEND with an address, subject and starter body. setPackage limits
                // delivery to one mail app package, and the chooser asks the user to confirm the
                // send.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@dramastream.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "DramaStream : Mobile Model: " + deviceModelName + ",  Device Manufacturer " + deviceManufacturer);
                intent.putExtra(Intent.EXTRA_TEXT, "Issue:");
                intent.setType("text/html");
                intent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(intent, "Send mail"));
            }
        });
        // Cancelable, so a back press or a tap outside also closes the dialog, besides the close
        // icon.
        dialog.show();
    }

    /**
     * Runs three blocking requests one after another on a new thread. Jsoup's connect and get do
     * network I/O, which Android does not allow on the main thread.
     */
    private void LoadMoreDetails() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    // This pass fills japaneseDramaList from the Japanese page, thaiDramaList
                    // from the Thai page and taiwaneseDramaList from the Taiwanese page.
                    Doc = Jsoup.connect(Constant.DOMAIN_MAIN + japaneseDramaPaginationLink).
                            timeout(6000).
                            get();
                    // Only the first list matching the selector is read. Its li items are the
                    // candidate entries. A page without it fails like a failed request.
                    Elements dramaItems = Doc.
                            select("div.tab-content.left-tab-1.selected > ul").get(0).
                            select("li");

                    // Shuffling before taking the first 10 gives a random pick of up to 10 entries
                    // on each load. A page with 4 entries yields all 4 in random order.
                    // Each pass fills new lists, so a retry replaces what an earlier pass
                    // showed. The adapter is set once a list is complete.
                    Collections.shuffle(dramaItems);
                    japaneseDramaList = new ArrayList<>();
                    for (int i = 0; i < Math.min(10, dramaItems.size()); i++) {
                        japaneseDramaList.add(
                                new CommonListModel(
                                        dramaItems.get(i).select("a > h3").text(),
                                        Constant.DOMAIN_MAIN + dramaItems.get(i).select("a").attr("href"),
                                        dramaItems.get(i).select("a > img").attr("data-original")));
                    }
                    japaneseListAdapter = new PopularListAdapter(getContext(), japaneseDramaList);
                    runOnUI(japaneseDramRecyclerview, japaneseListAdapter);

                    // Same selector and extraction as the Japanese pass: h3 text as the title, the
                    // anchor href made absolute with the domain, and the lazy-load data-original
                    // attribute as the image.
                    Doc = Jsoup.connect(Constant.DOMAIN_MAIN + thaiDramaPaginationLink).
                            timeout(6000).
                            get();
                    dramaItems = Doc.
                            select("div.tab-content.left-tab-1.selected > ul").get(0).
                            select("li");

                    Collections.shuffle(dramaItems);
                    thaiDramaList = new ArrayList<>();
                    for (int i = 0; i < Math.min(10, dramaItems.size()); i++) {
                        thaiDramaList.add(
                                new CommonListModel(
                                        dramaItems.get(i).select("a > h3").text(),
                                        Constant.DOMAIN_MAIN + dramaItems.get(i).select("a").attr("href"),
                                        dramaItems.get(i).select("a > img").attr("data-original")));
                    }
                    thaiListAdapter = new PopularListAdapter(getContext(), thaiDramaList);
                    runOnUI(thaiDramaRecyclerview, thaiListAdapter);

                    // The Taiwanese page is fetched last, so a failure here leaves the Japanese
                    // and Thai rows already filled.
                    Doc = Jsoup.connect(Constant.DOMAIN_MAIN + taiwaneseDramaPaginationLink).
                            timeout(6000).
                            get();
                    dramaItems = Doc.
                            select("div.tab-content.left-tab-1.selected > ul").get(0).
                            select("li");

                    Collections.shuffle(dramaItems);
                    taiwaneseDramaList = new ArrayList<>();
                    for (int i = 0; i < Math.min(10, dramaItems.size()); i++) {
                        taiwaneseDramaList.add(
                                new CommonListModel(
                                        dramaItems.get(i).select("a > h3").text(),
                                        Constant.DOMAIN_MAIN + dramaItems.get(i).select("a").attr("href"),
                                        dramaItems.get(i).select("a > img").attr("data-original")));
                    }
                    taiwaneseListAdapter = new PopularListAdapter(getContext(), taiwaneseDramaList);
                    runOnUI(taiwaneseDramaRecyclerview, taiwaneseListAdapter);

                    // Reached only when all three requests succeed. It reveals the Thai and
                    // Taiwanese block and removes the spinner, and the load-more button stays
                    // hidden.
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thaiAndTaiwanLyt.setVisibility(View.VISIBLE);
                                progressCircularLoadMore.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (IOException | IndexOutOfBoundsException e) {
                    // A failure of any of the three requests skips the requests after it.
                    // Sections filled before the failure keep their rows, and the button comes
                    // back so the user can retry.
                    e.printStackTrace();
                    // When no activity was captured, nothing is posted, and the spinner and hidden
                    // button stay as they are.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressCircularLoadMore.setVisibility(View.GONE);
                                loadMoreBtn.setVisibility(View.VISIBLE);
                                // The toast is shown from inside the posted runnable because Toast
                                // must be created on a thread with a Looper, here the main thread.
                                Toast.makeText(getContext(), "Something went wrong\nTry again later...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

        };

        thread.start();
    }

    /**
     * Fetches three sections on one worker thread. Each sits in its own try block, so one failure
     * only raises errorCount and the next section is still attempted.
     */
    private void LoadDetails() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    // The home page itself supplies the trending slider. The timeout is 6000
                    // milliseconds for the connection and the read.
                    Doc = Jsoup.connect(Constant.DOMAIN_MAIN).
                            timeout(6000).
                            get();
                    // No get(0) is used here, so a page without slides gives an empty Elements
                    // instead of an exception. That is why this block catches only IOException.
                    Elements dramaItems = Doc.
                            select("div.ls-slide");
                    Collections.shuffle(dramaItems);
                    // Up to 5 random slides. The title comes from the image's title attribute and
                    // the picture from its src, unlike the list pages, which use the h3 text and
                    // data-original.
                    for (int i = 0; i < Math.min(5, dramaItems.size()); i++) {
                        trendingList.add(
                                new CommonListModel(
                                        dramaItems.get(i).select("img").attr("title"),
                                        Constant.DOMAIN_MAIN + dramaItems.get(i).select("a").attr("href"),
                                        dramaItems.get(i).select("img").attr("src")));
                    }
                    // The adapter is built on the worker thread once the list is complete, and
                    // attached on the main thread. This is skipped when no activity was captured
                    // in onCreateView.
                    trendingListAdapter = new TrendingListAdapter(getContext(), trendingList);
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trendingRecyclerview.setAdapter(trendingListAdapter);
                            }
                        });
                    }
                    Log.d("jsoup", "size: " + dramaItems.size());
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCount++;
                }
                try {

                    // Popular and Chinese use the listing-page selector with get(0), so a missing
                    // list throws IndexOutOfBoundsException. It is counted as an error like a
                    // network failure.
                    Doc = Jsoup.connect(Constant.DOMAIN_MAIN + popularKDramaPaginationLink).
                            timeout(6000).
                            get();
                    Elements dramaItems = Doc.
                            select("div.tab-content.left-tab-1.selected > ul").get(0).
                            select("li");

                    Collections.shuffle(dramaItems);
                    for (int i = 0; i < Math.min(10, dramaItems.size()); i++) {
                        popularList.add(
                                new CommonListModel(
                                        dramaItems.get(i).select("a > h3").text(),
                                        Constant.DOMAIN_MAIN + dramaItems.get(i).select("a").attr("href"),
                                        dramaItems.get(i).select("a > img").attr("data-original")));
                    }
                    // Built only after all items are added, so the adapter never sees the list
                    // while it is still growing.
                    popularListAdapter = new PopularListAdapter(getContext(), popularList);
                    runOnUI(popularRecyclerview, popularListAdapter);
                } catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    errorCount++;
                }

                try {

                    Doc = Jsoup.connect(Constant.DOMAIN_MAIN + chineseDramaPaginationLink).
                            timeout(6000).
                            get();
                    Elements dramaItems = Doc.
                            select("div.tab-content.left-tab-1.selected > ul").get(0).
                            select("li");

                    Collections.shuffle(dramaItems);
                    for (int i = 0; i < Math.min(10, dramaItems.size()); i++) {
                        chineseDramaList.add(
                                new CommonListModel(
                                        dramaItems.get(i).select("a > h3").text(),
                                        Constant.DOMAIN_MAIN + dramaItems.get(i).select("a").attr("href"),
                                        dramaItems.get(i).select("a > img").attr("data-original")));
                    }
                    chineseListAdapter = new PopularListAdapter(getContext(), chineseDramaList);
                    runOnUI(chineseDramaRecyclerview, chineseListAdapter);
                }
                catch (IOException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    errorCount++;
                }
                // Posted whatever the outcome, so the shimmer is replaced even when some sections
                // failed and their rows stay empty.
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNestedScrollView.setVisibility(View.VISIBLE);
                            mShimmerViewContainer.setVisibility(View.GONE);
                            mShimmerViewContainer.stopShimmer();
                            // The showcase pointing at the help icon is built only on the first
                            // run that reaches this point, because isFirstTime records the flag on
                            // its first call.
                            if (isFirstTime()) {
                                new ShowcaseView.Builder(activity)
                                        .setTarget(target)
                                        .setContentTitle("Help")
                                        .setContentText("Report your issues from here.")
                                        .setStyle(R.style.CustomShowcaseTheme)
                                        .hideOnTouchOutside()
                                        .build();
                            }
                        }
                    });
                }
                // every section failed to load
                if (errorCount == 3) {
                    Intent intent = new Intent(activity, ErrorActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

        };

        thread.start();
    }

    /**
     * Uses the activity's own private preferences, not the default ones used for recently watched.
     * It returns true once, then false on later calls.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            // commit writes the flag synchronously before returning, so a quick second call
            // already sees it as set.
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Posts setAdapter to the main thread, since RecyclerView must be changed on the thread that
     * owns it. Nothing is posted when no activity was captured.
     */
    private void runOnUI(RecyclerView Recyclerview, PopularListAdapter Adapter) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Recyclerview.setAdapter(Adapter);
                }
            });
        }
    }

    /**
     * Dismisses the shared dialog before the fragment is destroyed, so its window is not left
     * attached to a departing activity.
     */
    @Override
    public void onDestroy() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
