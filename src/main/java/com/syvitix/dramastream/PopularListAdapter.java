/*
 * Shows drama covers with titles and opens DramaDetailsActivity with the tapped item's link under
 * the "url" extra. Each item's image is loaded with Glide.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PopularListAdapter extends RecyclerView.Adapter<PopularListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CommonListModel> items;

    public PopularListAdapter(Context context, ArrayList<CommonListModel> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_cover_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Scraped titles can hold the HTML apostrophe entity "&#039;". Only that entity is
        // decoded, so "It&#039;s" shows as "It's".
        holder.title.setText(items.get(position).getTitle().replaceAll("&#039;", "\'"));
        // fitCenter scales the whole cover to fit inside the view without cropping it.
        Glide.with(context).load(items.get(position).getImageLink()).fitCenter().into(holder.image);

        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DramaDetailsActivity.class);
                // The details screen gets only the link; title and image are not passed.
                intent.putExtra("url", items.get(position).getLink());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        LinearLayout lnlyt;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_drama);
            image = itemView.findViewById(R.id.Image);
            lnlyt = itemView.findViewById(R.id.Item);
        }
    }
}
