/*
 * A RecyclerView adapter that shows a list of CommonListModel items as fixed-size cells, each with
 * a title and an image. The caller's list is kept as given, not copied, so the item count and each
 * bind read it live. onCreateViewHolder inflates a cell, and ViewHolder looks up its views once.
 * onBindViewHolder fills those views for a position and makes the whole cell open
 * DramaDetailsActivity for that item's link.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllListAdapter extends RecyclerView.Adapter<AllListAdapter.ViewHolder> {
    private int width;
    private int height;
    private Context context;
    private ArrayList<CommonListModel> items;

    public AllListAdapter(Context context, ArrayList<CommonListModel> items, int width, int height) {
        this.context = context;
        this.items = items;
        this.width = width;
        // Images get 80 pixels less than the height passed in. For example, CastDescription passes
        // 360 by 640 on a 1080-pixel-wide screen, so each image is resized to 360 by 560.
        this.height=height-80;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_items_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllListAdapter.ViewHolder holder, final int position) {
        // Only the &#039; entity is turned into an apostrophe; any other entity stays as is.
        holder.title.setText(items.get(position).getTitle().replaceAll("&#039;","'"));
        // Resizing to width x height and center-cropping gives every image the same box, whatever
        // the source aspect ratio. The link is parsed first, so an item without an image leaves
        // the box empty instead of throwing.
        Picasso.get()
                .load(Uri.parse(items.get(position).getImageLink()))
                .resize(width,height)
                .centerCrop()
                .into(holder.image);
        // Giving both containers the image box as their minimum size keeps each cell at least that
        // big, even before Picasso has filled in the image.
        holder.relativeLayout.setMinimumWidth(width);
        holder.relativeLayout.setMinimumHeight(height);
        holder.cardView.setMinimumHeight(height);
        holder.cardView.setMinimumWidth(width);
        // The listener uses the position this bind was made for, and passes that item's link under
        // the "url" key that the details screen reads.
        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DramaDetailsActivity.class);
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
     * Holds the views of one all_items_list cell, found once when the cell is created, so that
     * rebinding a recycled cell does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        LinearLayout lnlyt;
        CardView cardView ;
        RelativeLayout relativeLayout ;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title_drama);
            image = view.findViewById(R.id.Image);
            lnlyt = view.findViewById(R.id.Item);
            cardView = view.findViewById(R.id.cardView);
            relativeLayout = view.findViewById(R.id.relative_lyt);
        }
    }
}
