/*
 * Lists the streaming and download servers for one episode, scraped from two pages with Jsoup.
 * onCreate reads both page links and the drama details from the intent, shows a non-cancelable
 * progress dialog and starts one background thread. That thread parses the streaming page first
 * and the download page second, and hands each finished list to its RecyclerView through
 * runOnUiThread. A failure on the streaming page does not stop the download page from being read.
 * The drama details go to the streaming adapter, so a chosen server can open MirrorLinksActivity
 * with them.
 */
package com.syvitix.dramastream;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MoreServersActivity extends AppCompatActivity {

    RecyclerView streamingRecyclerview, downloadRecyclerview;
    /**
     * Both lists are filled only by the background thread, before their adapters are created.
     */
    ArrayList<MoreServersModel> streamingArrayList = new ArrayList<>();
    MoreServersListAdapter streamingServersAdapter;
    DownloadMoreServersListAdapter downloadServerAdapter;
    ArrayList<MoreServersModel> downloadArrayList = new ArrayList<>();

    Document stream, download;

    ProgressDialog progressDialog;

    /**
     * The two episode page URLs to scrape, plus the episode title that is passed on unchanged to
     * the streaming adapter.
     */
    String dramaStreamingEpisodeLink, dramaDownloadEpisodeLink, titleToSave;

    String dramalink, dramaTitle, dramaImageLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_servers);

        streamingRecyclerview = findViewById(R.id.streaming_servers_recyclerview);
        downloadRecyclerview = findViewById(R.id.downloading_servers_recyclerview);
        progressDialog = new ProgressDialog(this);

        titleToSave = getIntent().getStringExtra("title");

        dramalink = getIntent().getStringExtra("dramaLink");
        dramaTitle = getIntent().getStringExtra("dramaTitle");
        dramaImageLink = getIntent().getStringExtra("dramaImageLink");

        // setContentView comes after show() because a dialog builds its own content on first show,
        // which would replace progress_layout. The dialog stays non-cancelable until the download
        // page has been parsed or has failed.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        streamingRecyclerview.setLayoutManager(new LinearLayoutManager(MoreServersActivity.this, RecyclerView.VERTICAL, false));
        downloadRecyclerview.setLayoutManager(new LinearLayoutManager(MoreServersActivity.this, RecyclerView.VERTICAL, false));

        dramaStreamingEpisodeLink = getIntent().getStringExtra("dramaStreamingEpisodeLink");
        dramaDownloadEpisodeLink = getIntent().getStringExtra("dramaDownloadEpisodeLink");

        Log.i("Stream and Download:", dramaStreamingEpisodeLink + "\n" + dramaDownloadEpisodeLink);

        // Called once from onCreate; both lists start empty, so a second call would append
        // duplicates.
        FetchStreamingAndDownloadLinks();
    }

    private void FetchStreamingAndDownloadLinks() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each li under the multi-link block is one server. Its class name becomes the
                    // label and its data-video attribute the link. The request gives up after 6000
                    // ms.
                    stream = Jsoup.connect(dramaStreamingEpisodeLink).timeout(6000).get();
                    Elements streamingQualityList = stream.select("div.anime_muti_link > ul").select("li");
                    for (int i = 0; i < streamingQualityList.size(); i++) {
                        String quality = streamingQualityList.get(i).className();
                        String link = streamingQualityList.get(i).attr("data-video");
                        if (link.startsWith("//")) {
                            link = "https:" + link;
                        }
                        Log.i("Stream", quality);
                        Log.i("Stream", link);

                        streamingArrayList.add(new MoreServersModel(quality, link));
                    }

                    // The adapter is built and set once every item is parsed, so the list never
                    // reads one that this thread is still adding to.
                    streamingServersAdapter = new MoreServersListAdapter(MoreServersActivity.this, streamingArrayList, titleToSave, dramalink, dramaTitle, dramaImageLink);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            streamingRecyclerview.setAdapter(streamingServersAdapter);
                        }
                    });
                } catch (IOException e) {
                    // On a failed request no streaming adapter is set, and the thread goes on to
                    // the download page.
                    e.printStackTrace();
                }

                try {
                    // Only the second mirror_link block (index 1) is read for download entries.
                    // Each entry's anchor text is the server name and its href is the link.
                    download = Jsoup.connect(dramaDownloadEpisodeLink).timeout(6000).get();
                    Elements downloadServerList = download.select("div.content_c_bg > div.mirror_link");
                    Elements downloadList = downloadServerList.get(1).select("div.dowload");
                    // With no download entries no adapter is set and the download list stays
                    // empty, but the dialog is still dismissed in finally.
                    if (downloadList.size() != 0) {
                        for (int i = 0; i < downloadList.size(); i++) {
                            String server = downloadList.get(i).select("a").text();
                            String link = downloadList.get(i).select("a").attr("href");
                            Log.i("download", downloadList.get(i).select("a").text());
                            Log.i("download", downloadList.get(i).select("a").attr("href"));

                            downloadArrayList.add(new MoreServersModel(server, link));
                        }

                        // This adapter gets only the list, not the drama details the streaming
                        // adapter receives.
                        downloadServerAdapter = new DownloadMoreServersListAdapter(MoreServersActivity.this, downloadArrayList);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadRecyclerview.setAdapter(downloadServerAdapter);
                            }
                        });
                    }
                } catch (IOException | IndexOutOfBoundsException e) {
                    // A failed request, or a page with fewer than two mirror blocks.
                    e.printStackTrace();
                } finally {
                    // The dialog becomes cancelable and closes once the download page has been
                    // read or has failed.
                    progressDialog.setCancelable(true);
                    progressDialog.dismiss();
                }
            }
        }.start();
    }
}
