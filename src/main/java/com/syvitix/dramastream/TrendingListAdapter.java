/*
 * RecyclerView adapter that shows each CommonListModel as a title and a Glide-loaded image, and
 * opens DramaDetailsActivity with the item's link when its layout is tapped.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TrendingListAdapter extends RecyclerView.Adapter<TrendingListAdapter.ViewHolder> {
    /**
     * The constructor keeps the caller's list itself, so the caller must notify the adapter after
     * changing it.
     */
    private ArrayList<CommonListModel> items;
    private Context context;
    public TrendingListAdapter(Context context, ArrayList<CommonListModel> items){
        this.context=context;
        this.items=items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trending_cover_view_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Turns the numeric HTML entity for an apostrophe back into the character; other entities
        // stay as they are.
        holder.title.setText(items.get(position).getTitle().replaceAll("&#039;","'"));
        Glide.with(context).load(items.get(position).getImageLink()).fitCenter().into(holder.image);
        // The listener reads the item at the position this holder was bound for.
        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the given context without FLAG_ACTIVITY_NEW_TASK, so the adapter
                // expects an Activity context.
                Intent i = new Intent(context, DramaDetailsActivity.class);
                i.putExtra("url",items.get(position).getLink());
                Log.i("Clicked",items.get(position).getLink());
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated item layout so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        ConstraintLayout lnlyt;


        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.trending_title);
            image = itemView.findViewById(R.id.trending_image);
            lnlyt=itemView.findViewById(R.id.Item);
        }
    }
}
