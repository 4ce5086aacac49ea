/*
 * Shows one drama's details by scraping the page named by the "url" extra with Jsoup on a
 * background thread, then posting each result to the views through runOnUiThread. onCreate binds
 * the views and click handlers, then starts the thread. The thread reads the poster, trailer,
 * title, info paragraphs and episode items, checks the stored bookmarks, and then fetches the same
 * page a second time to build the cast list. The shimmer stays up until Picasso finishes the
 * poster, whether the load succeeds or fails. Bookmarks are kept as a JSON string under "BookMark"
 * in the default shared preferences. The bookmark toggle refuses clicks until the thread has set
 * bookmarkStatus from that string.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DramaDetailsActivity extends AppCompatActivity {


    ImageView back, share, bookmark, gradient_shadow, MovieImage;
    CardView Trailerlink;

    RecyclerView episodesRecyclerview, castRecyclerView;
    TextView movietitle, status, episodeText, releaseTime, genre, language, description, episodesTxt, overviewTxt;
    /**
     * These values start as "" and are written by the scrape thread before being posted to views
     * or read by click handlers. trailerLink keeps its preset value when the page has no trailer
     * iframe. DescriptionT grows only by appending, so it expects a single scrape per activity.
     */
    String title = "", espCount = "",
            stats = "", imagelink = "", releaseT = "", genreT = "", languageT = "", trailerLink = "https://www.youtube.com/watch?v=5E4ZBSInqya", DescriptionT = "", AllRemainingT = "";
    /**
     * Filled only by the scrape thread, in reverse page order, and handed to the episode adapter
     * once it is complete.
     */
    ArrayList<EpisodeListDetailsModel> episodelist = new ArrayList<>();
    ArrayList<CastAndCrewModel> castArrayList = new ArrayList<>();
    EpisodeListDetailsAdapter episodeListDetailsAdapter;
    CastAndCrewAdapter castAdapter;
    /**
     * Replaced by a copy of the stored "dramas" set when that key exists, and passed to the
     * episode adapter.
     */
    List<String> watchedEpisodes = new ArrayList<>();
    /**
     * overview is true while the Overview tab is shown. loaded becomes true after the first switch
     * to that tab has set the cast adapter.
     */
    Boolean overview = false, loaded = false;
    /**
     * Holds the last fetched page, and the cast fetch reassigns it.
     */
    Document doc;
    LinearLayout episodesLyt, overviewLyt, overviewLayout, episodesLayout;
    NestedScrollView detailsDramaDetailsLyt;
    ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Comes from the "url" extra. It is used for both page fetches, the share link, the bookmark
     * "link" value and the episode adapter.
     */
    String URL;

    private AdView adView;

    /**
     * Resources.getSystem() gives the metrics of the whole display, not this activity's
     * configuration. The result sizes the poster and the shadow.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Three states: null until the scrape thread has read the stored bookmarks, then true or
     * false, flipped by each bookmark click.
     */
    Boolean bookmarkStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_details);


        // The scrape thread captures this private "WatchedList" file and reads its "dramas" string
        // set.
        SharedPreferences sharedPref = getSharedPreferences("WatchedList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        status = findViewById(R.id.status);
        episodeText = findViewById(R.id.episode_text_view);
        releaseTime = findViewById(R.id.release_time);
        episodesRecyclerview = findViewById(R.id.episode_recyclerview);
        genre = findViewById(R.id.genres);
        language = findViewById(R.id.language);
        Trailerlink = findViewById(R.id.trailer_link);
        description = findViewById(R.id.description);
        castRecyclerView = findViewById(R.id.cast_recyclerview);
        episodesLyt = findViewById(R.id.episodes_lyt);
        overviewLyt = findViewById(R.id.overview_lyt);
        episodesLayout = findViewById(R.id.episodes_layout);
        overviewLayout = findViewById(R.id.overview_layout);
        episodesTxt = findViewById(R.id.epsiodes_txt);
        overviewTxt = findViewById(R.id.overview_txt);

        castRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        detailsDramaDetailsLyt = findViewById(R.id.details_nested_scrollview);
        mShimmerViewContainer = findViewById(R.id.mShimmerViewContainer);
        // Runs until a Picasso callback hides it and reveals the details scroll view.
        mShimmerViewContainer.startShimmer();
        back = findViewById(R.id.back);
        share = findViewById(R.id.share);
        bookmark = findViewById(R.id.bookmark);
        MovieImage = findViewById(R.id.MovieImage);
        gradient_shadow = findViewById(R.id.gradient_shadow);
        movietitle = findViewById(R.id.movietitle);
        episodesRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));


        // The banner is added to the layout now, but an ad is requested only after the poster
        // loads successfully.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        URL = getIntent().getStringExtra("url");
        Log.i("url", URL);
        // The share link keeps only the text after the first "drama-detail/" in URL, so a URL
        // ending in "drama-detail/some-show" adds "some-show" after "post=".
        final String sharelink = "https://share-host.example/drama?post=" + URL.split("drama-detail/")[1];

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // title is read at click time, so a share sent before the scrape has finished
                // carries an empty title.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Watch " + title + " for free in DramaStream. Click here:\n" + sharelink);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        Trailerlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trailerLink is read at click time, so it stays at its preset value until the
                // scrape replaces it.
                Intent Video = new Intent(Intent.ACTION_VIEW, Uri.parse(trailerLink));
                startActivity(Video);
            }
        });

        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bookmarkStatus is still null until the scrape thread has checked storage. If the
                // first fetch fails it stays null, and every click only shows the wait toast.
                if (bookmarkStatus != null) {
                    if (!bookmarkStatus) {
                        addToBookmark();
                        bookmarkStatus = true;
                    } else {
                        removeFromBookmark();
                        bookmarkStatus = false;
                    }
                } else {
                    Toast.makeText(DramaDetailsActivity.this, "Please wait a moment", Toast.LENGTH_SHORT).show();
                }
            }
        });


        overviewLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab that is already selected does nothing, because overview already
                // records which tab is shown.
                if (!overview) {


                    overviewLyt.setBackgroundColor(getResources().getColor(R.color.status_background_off));
                    overviewTxt.setTextColor(getResources().getColor(R.color.white));
                    episodesLyt.setBackgroundColor(getResources().getColor(R.color.black));
                    episodesTxt.setTextColor(getResources().getColor(R.color.status_text_off));
                    episodesLayout.setVisibility(View.GONE);
                    overviewLayout.setVisibility(View.VISIBLE);

                    // castAdapter is read only on the first switch to this tab, and loaded keeps
                    // it from being set again. If the cast scrape has not finished by then, it
                    // attaches the cast itself when it ends.
                    if (!loaded) {


                        castRecyclerView.setAdapter(castAdapter);
                        loaded = true;
                    }
                    overview = true;
                }
            }
        });

        episodesLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the Overview handler and only acts when the Overview tab is the one
                // being shown.
                if (overview) {


                    episodesLyt.setBackgroundColor(getResources().getColor(R.color.status_background_off));
                    episodesTxt.setTextColor(getResources().getColor(R.color.white));
                    overviewLyt.setBackgroundColor(getResources().getColor(R.color.black));
                    overviewTxt.setTextColor(getResources().getColor(R.color.status_text_off));
                    overviewLayout.setVisibility(View.GONE);
                    episodesLayout.setVisibility(View.VISIBLE);

                    overview = false;
                }
            }
        });

        // Scrape the details page (trailer, image, info, episodes, cast) on a background thread

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    // The fetch times out after six seconds. An IOException, including a timeout,
                    // jumps to the catch below and skips the episodes and the bookmark check, but
                    // the cast fetch still runs.
                    doc = Jsoup.connect(URL).timeout(6 * 1000).get();
                    // Jsoup's Elements.attr returns the attribute of the first matching element
                    // that has it, or "" when none matches.
                    imagelink = doc.select("div.img > img").attr("src");

                    // Fetch trailer link
                    String temp_link = doc.select("div.trailer").select("iframe").attr("src");
                    if (!temp_link.isEmpty()) {
                        trailerLink = temp_link;
                    }
                    Log.i("trailer link", trailerLink + " ");
                    title = doc.select("div.info > h1").text();


                    // Only p elements that are direct children of div.info are read. Each one is
                    // checked against every label below.
                    Elements infoParagraphs = doc.select("div.info >p");

                    for (int i = 0; i < infoParagraphs.size(); ++i) {
                        if (i >= 2) {
                            // Every paragraph from the third one onward is appended with a
                            // newline, whatever label it carries.
                            DescriptionT += infoParagraphs.get(i).text() + "\n";
                        }
                        // The label must equal the span's text exactly. The value is the text of
                        // the paragraph's links, which Jsoup joins with spaces.
                        if (infoParagraphs.get(i).select("span").text().equals("Country:")) {
                            languageT = infoParagraphs.get(i).select("a").text();

                        }
                        if (infoParagraphs.get(i).select("span").text().equals("Status:")) {
                            stats = infoParagraphs.get(i).select("a").text();

                        }
                        if (infoParagraphs.get(i).select("span").text().equals("Genre:")) {

                            Elements getGenres = infoParagraphs.get(i).select("a");
                            String genre_concat = "";
                            // With one genre link "A", the result is "A". With two links it is "A
                            // | B". With three or more, the loop adds "A | B | " and the line
                            // after it adds "C", so any genres past the third are dropped. With no
                            // links, genreT becomes "".
                            if(getGenres.size() == 1) {
                                genre_concat = getGenres.get(0).text();
                            }
                            else if(getGenres.size() == 2) {
                                genre_concat = getGenres.get(0).text() + " | " +getGenres.get(1).text();
                            }
                            else {
                                for(int idx = 0; idx < (getGenres.size() >= 3 ? 2 : getGenres.size()); ++idx) {
                                    genre_concat +=  getGenres.get(idx).text() + " | ";
                                }
                                if(getGenres.size() >= 3) genre_concat +=  getGenres.get(2).text();
                            }
                            genreT = genre_concat;
                            Log.i("genre:", genre_concat);
                        }

                    }

                    // A release time is shown only for upcoming dramas. Otherwise releaseT stays
                    // "".
                    if (stats.contains("Upcoming")) {
                        for (int i = 0; i < infoParagraphs.size(); ++i) {
                            if (infoParagraphs.get(i).select("span").text().equals("Airs:")) {
                                // This takes the whole paragraph text, label included, and a later
                                // "Airs:" paragraph overwrites an earlier one.
                                releaseT = infoParagraphs.get(i).text();
                            }
                            Log.i("bal", infoParagraphs.get(i).text());
                        }
                    }


                    Log.i("Img link", imagelink + " " + title);
                    // Episodes are the li items under the list in the currently selected tab
                    // panel.
                    Elements episodeList = doc.select("div.tab-content.left-tab-1.selected > ul").select("li");

                    espCount = String.valueOf(episodeList.size());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            description.setText(DescriptionT);
                            language.setText(languageT);
                            genre.setText(genreT);
                            status.setText(stats);
                            releaseTime.setText(releaseT);
                            // The poster is three quarters of the screen height, so a 2000 px
                            // screen gives 1500 px. The width is the full screen width.
                            int ideal_height = (getScreenHeight()) * 3/4;
                            // The shadow height is the width minus a quarter of the width, using
                            // integer division, so 1080 px gives 1080 - 270 = 810 px.
                            gradient_shadow.getLayoutParams().height = getScreenWidth() - (getScreenWidth() / 4);
                            movietitle.setText(title);
                            // Once the image has loaded or failed, the shimmer gives way to the
                            // details; only a successful load also loads the banner. The link is
                            // parsed first, so a page without a poster fails through onError.
                            Picasso.get().load(Uri.parse(imagelink)).resize(getScreenWidth(), ideal_height).centerCrop().into(MovieImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The minimum height is the full screen width, which for 1080
                                    // px is 1080 px, above the 810 px set earlier.
                                    gradient_shadow.setMinimumHeight(getScreenWidth());
                                    mShimmerViewContainer.setVisibility(View.GONE);
                                    mShimmerViewContainer.stopShimmer();
                                    detailsDramaDetailsLyt.setVisibility(View.VISIBLE);
                                    // The banner ad is requested only here, so a failed poster
                                    // leaves the banner empty.
                                    adView.loadAd();
                                }

                                @Override
                                public void onError(Exception e) {
                                    mShimmerViewContainer.setVisibility(View.GONE);
                                    mShimmerViewContainer.stopShimmer();
                                    detailsDramaDetailsLyt.setVisibility(View.VISIBLE);
                                    Toast.makeText(DramaDetailsActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                                }

                            });
                        }
                    });


                    if (episodeList.size() != 0) {
                        // Walks the page's episode items from last to first, so the list shows
                        // them in reverse page order. The first a>span is SUB or RAW and the
                        // second the date; an item without one reads it as "".
                        for (int i = episodeList.size() - 1; i >= 0; i--) {
                            // Episode hrefs are relative, so they are prefixed with
                            // Constant.DOMAIN_MAIN to form the full link.
                            Log.i("link", " " + Constant.DOMAIN_MAIN + episodeList.get(i).select("a").attr("href"));

                            Elements contents = episodeList.get(i).select("a>span");
                            String temp_date = contents.eq(1).text();

                            // Relative times such as "... ago" or "now" are shown as scraped.
                            // Anything else goes through the fixed-position date conversion, and
                            // a date it can't read is shown as scraped too.
                            if (!temp_date.contains("now") && !temp_date.contains("ago")) {
                                try {
                                    temp_date = convertReleaseDate(temp_date);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.i("Subbed or not", " " + contents.eq(0).text());
                            Log.i("Release time", " " + contents.eq(1).text());
                            Log.i("Which Episode", " " + episodeList.get(i).select("a>h3").text());
                            Log.i("_________", "____________________________");
                            // The model takes the episode heading, the SUB or RAW label, the shown
                            // date, and the full episode link, in that order.
                            episodelist.add(new EpisodeListDetailsModel(episodeList.get(i).select("a>h3").text(), contents.eq(0).text(), temp_date, (Constant.DOMAIN_MAIN + episodeList.get(i).select("a").attr("href"))));

                            // The watched set from "WatchedList" is copied into watchedEpisodes. If
                            // the key is absent, watchedEpisodes stays the empty list it was
                            // created with.
                            if (sharedPref.getAll().size() != 0) {
                                if (sharedPref.contains("dramas")) {
                                    // A null default is acceptable here because contains() has
                                    // already confirmed that the key exists.
                                    Set<String> shows = sharedPref.getStringSet("dramas", null);
                                    watchedEpisodes = new ArrayList<>(shows);

                                }
                            }
                        }
                        // The adapter is built and posted once episodelist is complete, so the
                        // list never reads it while this thread still adds to it.
                        episodeListDetailsAdapter = new EpisodeListDetailsAdapter(DramaDetailsActivity.this, episodelist, watchedEpisodes, URL, imagelink, DramaDetailsActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                episodesRecyclerview.setAdapter(episodeListDetailsAdapter);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no episode items, the adapter is never set, and this text
                                // stands in for the list.
                                episodeText.setText("Not yet released");
                            }
                        });


                    }
                    Log.d("jsoup", "size: " + episodeList.size());

                    // The bookmark check runs only after the episodes are handled, so
                    // bookmarkStatus stays null while the episodes are scraped.
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DramaDetailsActivity.this);
                    String bookmark_s = pref.getString("BookMark", "");
                    // A stored string that is empty, or that lacks "bookmarks", counts as not
                    // bookmarked.
                    if (bookmark_s.contains("bookmarks")) {
                        if (CheckBookMark(bookmark_s)) {
                            // bookmarkStatus is set on this thread before the icon change is
                            // posted, so a click can act before the icon updates.
                            bookmarkStatus = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bookmark.setImageResource(R.drawable.ic_bookmarked);
                                }
                            });
                        } else {
                            bookmarkStatus = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bookmark.setImageResource(R.drawable.ic_not_bookmark);
                                }
                            });
                        }
                    } else {
                        bookmarkStatus = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bookmark.setImageResource(R.drawable.ic_not_bookmark);
                            }
                        });
                    }


                } catch (IOException e) {
                    // When the first fetch fails, nothing on the page is filled, and the shimmer
                    // stays up because Picasso never runs.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DramaDetailsActivity.this, "Error!\nTry again", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                // Now for the cast crew

                try {

                    // This is a separate fetch of the same URL. It runs even when the first fetch
                    // failed.
                    doc = Jsoup.connect(URL).timeout(6 * 1000).get();

                    // Every div.item on the page becomes a cast entry, with its link href, its
                    // image alt as the name, and its image src.
                    Elements castCrew = doc.select("div.item");
                    for (int i = 0; i < castCrew.size(); ++i) {
                        String cast_title = "", cast_image_link = "", cast_link = "";
                        cast_link = castCrew.get(i).select("a").attr("href");
                        cast_title = castCrew.get(i).select("img").attr("alt");
                        cast_image_link = castCrew.get(i).select("img").attr("src");

                        castArrayList.add(new CastAndCrewModel(cast_image_link, cast_title, cast_link));
                    }
                    // The adapter is built once the cast list is complete and attached at once,
                    // so an Overview tab opened earlier shows it too.
                    castAdapter = new CastAndCrewAdapter(DramaDetailsActivity.this, castArrayList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            castRecyclerView.setAdapter(castAdapter);
                        }
                    });
                } catch (Exception e) {
                    // Any failure here leaves castAdapter null and the cast list empty. An
                    // Overview tab opened first then sets a null adapter.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Removes only the first entry with this title, then rewrites the stored
     * object. If the stored string has no "bookmarks", nothing is written, but the icon and toast
     * still change.
     */
    private void removeFromBookmark() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DramaDetailsActivity.this);
        String bookmark_s = pref.getString("BookMark", "");
        try {
            if(bookmark_s.contains("bookmarks")){
                JSONObject jsonObjects = new JSONObject(bookmark_s);
                JSONArray temp_jsonArray = jsonObjects.getJSONArray("bookmarks");
                for(int i = 0;i < temp_jsonArray.length(); ++i) {
                    // Entries are matched by title only, so two bookmarks with the same title but
                    // different links are treated as one.
                    if(temp_jsonArray.getJSONObject(i).optString("title").equals(title)) {
                        temp_jsonArray.remove(i);
                        break;
                    }
                }
                // A fresh object is written that holds only the "bookmarks" key, so any other key
                // in the stored object is lost.
                jsonObjects = new JSONObject();
                jsonObjects.put("bookmarks", temp_jsonArray);
                PreferenceManager.getDefaultSharedPreferences(DramaDetailsActivity.this).edit().putString("BookMark", jsonObjects.toString()).apply();
            }

            bookmark.setImageResource(R.drawable.ic_not_bookmark);
            Toast.makeText(DramaDetailsActivity.this, "Removed From Watchlist", Toast.LENGTH_SHORT).show();

        }catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(DramaDetailsActivity.this, "There is a problem doing this.\nTry again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the first stored entry with this title, then appends a fresh entry.
     * Re-adding therefore moves the drama to the end. Storage shape:
     * {"bookmarks":[{"title","img_link","link"}]}.
     */
    private void addToBookmark() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(DramaDetailsActivity.this);
        String bookmark_s = pref.getString("BookMark", "");
        try {
            if (bookmark_s.contains("bookmarks")) {
                JSONObject jsonObjects = new JSONObject(bookmark_s);
                JSONArray temp_jsonArray = jsonObjects.getJSONArray("bookmarks");
                for(int i = 0;i < temp_jsonArray.length(); ++i) {
                    // This removes an earlier copy of the same title so the drama is not stored
                    // twice.
                    if(temp_jsonArray.getJSONObject(i).optString("title").equals(title)) {
                        temp_jsonArray.remove(i);
                        break;
                    }
                }
                JSONObject temp = new JSONObject();
                temp.put("title", title);
                temp.put("img_link", imagelink);
                temp.put("link", URL);

                // JSONArray.put appends the entry, so the newest bookmark is always last in the
                // array.
                temp_jsonArray.put(temp);
                jsonObjects = new JSONObject();
                jsonObjects.put("bookmarks", temp_jsonArray);
                Log.i("json", jsonObjects.toString());
                PreferenceManager.getDefaultSharedPreferences(DramaDetailsActivity.this).edit().putString("BookMark", jsonObjects.toString()).apply();
            } else {
                // When nothing usable is stored, this starts a new one-entry array and overwrites
                // whatever was under "BookMark".
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObjects = new JSONObject();
                jsonObjects.put("title", title);
                jsonObjects.put("img_link", imagelink);
                jsonObjects.put("link", URL);
                jsonArray.put(jsonObjects);

                jsonObjects = new JSONObject();
                jsonObjects.put("bookmarks", jsonArray);
                Log.i("json", jsonObjects.toString());
                PreferenceManager.getDefaultSharedPreferences(DramaDetailsActivity.this).edit().putString("BookMark", jsonObjects.toString()).apply();
            }
            bookmark.setImageResource(R.drawable.ic_bookmarked);
            Toast.makeText(DramaDetailsActivity.this, "Added To Watchlist", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(DramaDetailsActivity.this, "There is a problem doing this.\nTry again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks for this title as a whole "title" value in the stored JSON text, as JSONObject writes
     * it, so a longer title that contains it doesn't count. An empty title never counts as
     * bookmarked.
     */
    private boolean CheckBookMark(String bookmark_s) {
        if (!title.equals("")) {
            if (bookmark_s.contains("\"title\":" + JSONObject.quote(title)))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constant.DOMAIN_MAIN is a shared static that builds episode links. When it is "", it
        // falls back to Constant.DOMAIN_ONE_URL each time the activity resumes.
        if(Constant.DOMAIN_MAIN.equals("")) {
            Constant.DOMAIN_MAIN = Constant.DOMAIN_ONE_URL;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private String convertReleaseDate(String s) {
        // This expects a year-month-day string at fixed positions. For "2021-03-05", characters 5
        // to 7 give month 3.
        int monthNo = Integer.parseInt(s.substring(5, 7));
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // For "2021-03-05" the result is "05 March, 2021", with the month name taken from the
        // default locale. A short or non-numeric string throws a RuntimeException, which the
        // caller catches.
        String releaseDate = s.substring(8,10) + " " + months[monthNo-1] + ", " + s.substring(0, 4);
        Log.i("Release Date", releaseDate);
        return releaseDate;
    }

    @Override
    public void onBackPressed() {

        Intent intent = getIntent();
        // Only a launch that carried a "goback" extra opens MainActivity before this screen
        // closes. Every other launch simply finishes.
        if(intent != null && intent.getStringExtra("goback") != null)
        {
            startActivity(new Intent(DramaDetailsActivity.this, MainActivity.class));
            finish();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is released with the activity. adView is set in onCreate, so the null check
        // only matters if onCreate did not get that far.
        if (adView != null) {
            adView.destroy();
        }
    }
}
