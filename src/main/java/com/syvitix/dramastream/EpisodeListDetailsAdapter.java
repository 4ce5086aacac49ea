package com.syvitix.dramastream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the episodes of one drama. An episode whose title is in watchedEpisodes gets the watched
 * marker and a progress bar read from the "WatchedList" preferences.
 */
public class EpisodeListDetailsAdapter extends RecyclerView.Adapter<EpisodeListDetailsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<EpisodeListDetailsModel> items;
    private String dramalink;
    private String imagelink;
    private Activity mActivity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    private List<String> watchedEpisodes;

    /**
     * watchedEpisodes holds watched episode titles. They are compared with the full title after the
     * &#039; replacement, so both must be in that form to match.
     */
    public EpisodeListDetailsAdapter(Context context, ArrayList<EpisodeListDetailsModel> items, List<String> watchedEpisodes, String dramalink, String imagelink, Activity mActivity) {
        this.context = context;
        this.items=items;
        this.watchedEpisodes=watchedEpisodes;
        this.dramalink = dramalink;
        this.imagelink = imagelink;
        this.mActivity = mActivity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_view, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        prefs = mActivity.getSharedPreferences("WatchedList", Context.MODE_PRIVATE);
        String title = items.get(position).getTitle().replaceAll("&#039;", "\'");
        // Only the text from "Episode" onward is shown, e.g. "Some Drama Episode 3" shows "Episode
        // 3". A title without "Episode" is shown whole.
        int index = title.indexOf("Episode");
        holder.title.setText(index >= 0 ? title.substring(index) : title);
        holder.timeDurationText.setText(items.get(position).getTime());
        // SUB wins over RAW. With neither, no badge shows.
        if (items.get(position).getSubStatus().contains("SUB")) {

            holder.Sub.setVisibility(View.VISIBLE);
            holder.notSub.setVisibility(View.INVISIBLE);
        } else if (items.get(position).getSubStatus().contains("RAW")) {
            holder.notSub.setVisibility(View.VISIBLE);
            holder.Sub.setVisibility(View.INVISIBLE);
        } else {
            holder.Sub.setVisibility(View.INVISIBLE);
            holder.notSub.setVisibility(View.INVISIBLE);
        }
        // This full, entity-fixed title is the key for both the watched-list lookup and the stored
        // progress.
        Log.i("Time details:",title);
        // A row may come back from another episode, so its marker and progress start cleared.
        holder.viewWatched.setVisibility(View.GONE);
        holder.progressBar.setProgress(0);
        if(!watchedEpisodes.isEmpty()) {

            for (int i = 0; i < watchedEpisodes.size(); i++) {
                // Only rows whose full title is in watchedEpisodes get the marker and progress set.
                if (watchedEpisodes.contains(title)) {
                            Log.i("Time details:","Yoooooo... "+title);
                            holder.viewWatched.setVisibility(View.VISIBLE);
                            // Progress is stored as an int under "<episode title> per". A missing
                            // key reads as 0.
                            int time_per=prefs.getInt(title+" per",0);
                            Log.i("Time details",title+" per");
                            Log.i("Time per",time_per+" "+title);
                            holder.progressBar.setProgress(time_per);
                }
            }
        }

        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ManagerActivity.class);
                // imageLink is the drama image given to the constructor, not a per-episode image.
                intent.putExtra("url", items.get(position).getLink());
                intent.putExtra("title", items.get(position).getTitle().replaceAll("&#039;", "\'"));
                intent.putExtra("imageLink", imagelink);
                context.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CardView Sub;
        CardView notSub;
        TextView timeDurationText;
        CardView lnlyt;
        View viewWatched;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.drama_episode_title);
            Sub = itemView.findViewById(R.id.sub_lyt);
            notSub = itemView.findViewById(R.id.no_sub_lyt);
            viewWatched=itemView.findViewById(R.id.view_watched);
            timeDurationText= itemView.findViewById(R.id.time_released);
            lnlyt = itemView.findViewById(R.id.cons_lyt);
            progressBar=itemView.findViewById(R.id.simpleProgressBar);
        }
    }
}
