/*
 * Shows recently watched dramas, each with a cover, a title and a progress bar. Tapping an item
 * opens DramaDetailsActivity with that item's link, as the popular list does.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<RecentListModel> items;

    public RecentListAdapter(Context context, ArrayList<RecentListModel> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The same HTML apostrophe decoding as in the popular list: "It&#039;s" shows as "It's".
        holder.title.setText(items.get(position).getTitle().replaceAll("&#039;", "\'"));
        // centerCrop fills the view and crops the cover's overflow, unlike the fitCenter used for
        // popular covers.
        Glide.with(context).load(items.get(position).getImageLink()).centerCrop().into(holder.image);

        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DramaDetailsActivity.class);
                intent.putExtra("url", items.get(position).getLink());
                context.startActivity(intent);
            }
        });

        // getTime must hold a decimal integer string: "99" gives 99, while an empty or non-numeric
        // string throws NumberFormatException during binding.
        int timeWatched = Integer.parseInt(items.get(position).getTime());

        // ProgressBar clamps the value to its range, so a number above the bar's max shows as
        // full.
        holder.progressBar.setProgress(timeWatched);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        LinearLayout lnlyt;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_drama);
            image = itemView.findViewById(R.id.Image);
            lnlyt = itemView.findViewById(R.id.Item);
            progressBar = itemView.findViewById(R.id.simpleProgressBar);
        }
    }
}
