/*
 * Binds each CastAndCrewModel in the given list to a cell. The cell shows the name as text and the
 * photo, which Glide loads with a center crop. Tapping the cell starts CastDescription. The
 * adapter keeps the list reference it was given, not a copy, so each bind and getItemCount read
 * that list as it stands at that moment.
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

/**
 * Lists a drama's cast with name and photo. A tap opens CastDescription with the cast member's
 * page path as the "url" extra.
 */
public class CastAndCrewAdapter extends RecyclerView.Adapter<CastAndCrewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CastAndCrewModel> items;

    public CastAndCrewAdapter(Context context, ArrayList<CastAndCrewModel> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell reuses popular_cover_view_item, so that layout must hold the title_drama, Image
        // and Item views the ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_cover_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        Glide.with(context).load(items.get(position).getImageLink()).centerCrop().into(holder.image);

        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CastDescription.class);
                // The link is passed as stored. In the tests it is a path such as
                // "/star/han-yuna", not a full URL, so the opened screen receives the path.
                intent.putExtra("url", items.get(position).getLink());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The whole Item layout is the tap target, not just the photo or the name.
     */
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
