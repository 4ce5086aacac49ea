/*
 * An activity that shows one cast member's page, scraped with Jsoup from Constant.DOMAIN_MAIN plus
 * the "url" intent extra. A background thread fetches the page and fills the fields: photo link,
 * name, description paragraphs, and up to ten dramas. It then posts two tasks to the UI thread in
 * order, so the grid gets its adapter before the texts and photo are set. The progress bar is
 * hidden and the grid shown only once the photo load succeeds or fails. A fetch failure only shows
 * a toast.
 */
package com.syvitix.dramastream;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CastDescription extends AppCompatActivity {
    String title;
    TextView name,data;
    ImageView profile;
    AllListAdapter dramaListAdapter;
    RecyclerView dramaRecyclerview;
    ProgressBar progressBar;
    int width,height;
    String URL;
    String imagelink;
    String DescriptionT="";
    Document doc;
    ArrayList<CommonListModel> dramaList = new ArrayList<>();
    /**
     * Reads the system display metrics, so this is the full display width in pixels, not the width
     * of this window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_description);
        name=findViewById(R.id.name);
        data=findViewById(R.id.data);
        profile=findViewById(R.id.Image);
        progressBar=findViewById(R.id.progress_circular);
        URL=getIntent().getStringExtra("url");
        width=getScreenWidth();
        // Each cell is a third of the screen wide and 16:9 tall, to match the three-column grid.
        // For example, 1080 gives 360 by 640.
        width=width/3;
        height = width*16/9;
        dramaRecyclerview = findViewById(R.id.cast_recyclerview);
        dramaRecyclerview.setLayoutManager(new GridLayoutManager(CastDescription.this,3));
        getCastDetails();


    }

    private void getCastDetails() {
        new Thread(){
            @Override
            public void run() {
                try {
                    // The path from the intent is appended to DOMAIN_MAIN, so that root must
                    // already be set. The fetch gives up after 6000 ms with an IOException, which
                    // goes to the catch below.
                    doc = Jsoup.connect(Constant.DOMAIN_MAIN+URL).timeout(6000).get();
                    // Jsoup's attr returns the value from the first matched element that has the
                    // attribute, or an empty string if there is none.
                    imagelink = doc.select("div.img > img").attr("src");
                    title = doc.select("div.info > h1").text();
                    Elements info = doc.select("div.info >p");
                    // Each paragraph goes on its own line. Text is appended to the field rather
                    // than reset, so it would pile up if this ran twice; onCreate calls it once.
                    for(int i=0;i<info.size();i++){
                        DescriptionT+=info.get(i).text()+"\n";
                    }
                    Elements dramas = doc.select("div.tab-content.left-tab-1.selected > ul").select("li");
                    // At most ten entries are kept. Each link is made absolute with DOMAIN_MAIN,
                    // and each image comes from data-original rather than src.
                    for(int i=0;i< Math.min(10, dramas.size());i++){
                        dramaList.add(new CommonListModel(dramas.get(i).select("a > h3").text(),Constant.DOMAIN_MAIN+dramas.get(i).select("a").attr("href"),dramas.get(i).select("a > img").attr("data-original")));
                    }
                    // The grid gets its adapter once the list is complete, so it never reads a
                    // list that this thread is still adding to.
                    dramaListAdapter = new AllListAdapter(CastDescription.this,dramaList,width,height);
                    runOnUI(dramaRecyclerview,dramaListAdapter);
                    // Views may only be touched on the UI thread, so the texts and the photo load
                    // are posted there after the adapter task.
                    CastDescription.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            data.setText(DescriptionT);
                            name.setText(title);
                            // Parsed first, so a page without a photo fails through onError
                            // instead of throwing here.
                            Picasso.get()
                                    .load(Uri.parse(imagelink))
                                    .into(profile, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // Success and error both reveal the grid, so the drama
                                            // list never appears before the photo attempt has
                                            // finished.
                                            progressBar.setVisibility(View.GONE);
                                            dramaRecyclerview.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            progressBar.setVisibility(View.GONE);
                                            dramaRecyclerview.setVisibility(View.VISIBLE);
                                            Toast.makeText(CastDescription.this, "Something went Wrong", Toast.LENGTH_SHORT).show();

                                        }
                                    });
                        }
                    });
                } catch (IOException e) {
                    // The progress bar is not hidden on this path, so it keeps spinning behind the
                    // toast.
                    e.printStackTrace();
                    CastDescription.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CastDescription.this, "Error!\nTry again", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

        }.start();
    }

    /**
     * Wraps setAdapter so the background thread can attach the adapter without touching the view
     * itself.
     */
    private void runOnUI(final RecyclerView Recyclerview, final AllListAdapter Adapter){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Recyclerview.setAdapter(Adapter);
            }
        });
    }
}
