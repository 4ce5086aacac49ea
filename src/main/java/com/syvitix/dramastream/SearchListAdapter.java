package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds CommonListModel items to search cover cards. It keeps the list passed in, not a copy, so
 * the caller's changes show on the next rebind.
 */
public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    private ArrayList<CommonListModel> items;
    private Context context;

    public SearchListAdapter(Context context, ArrayList<CommonListModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_cover_view_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Only the entity &#039; is decoded, so "Love&#039;s" becomes "Love's". Other entities
        // stay as they are.
        holder.title.setText(items.get(position).getTitle().replaceAll("&#039;", "'"));
        // The image is resized to 1600x900 and then center-cropped, so it fills a 16:9 frame and
        // the overflow is cut. The link is parsed first, so an entry without an image leaves the
        // frame empty instead of throwing.
        Picasso.get().load(Uri.parse(items.get(position).getImageLink())).resize(1600, 900).centerCrop().into(holder.image);

        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a card opens DramaDetailsActivity with the item's link in the "url"
                // extra.
                Intent intent = new Intent(context, DramaDetailsActivity.class);
                intent.putExtra("url",items.get(position).getLink());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView image;
        LinearLayout lnlyt;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title_drama);
            image = v.findViewById(R.id.Image);
            lnlyt = v.findViewById(R.id.Item);
        }
    }
}
