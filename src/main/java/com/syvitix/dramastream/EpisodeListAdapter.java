/*
 * Feeds a RecyclerView with episode cards built from a list of EpisodeListModel.
 * onCreateViewHolder inflates cover_view_item, and the ViewHolder looks up its views once.
 * onBindViewHolder fills them with the title, episode label, release time, a Glide-loaded image
 * and a sub or raw badge. Tapping a card starts ManagerActivity with the episode link, a combined
 * title and the image link, then uses the given Activity for a slide-up transition.
 */
package com.syvitix.dramastream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.ViewHolder> {
    /**
     * Used both for Glide loading and for starting ManagerActivity, while mActivity is used only
     * for the screen transition.
     */
    final private Context context;
    /**
     * Kept by reference, so getItemCount and every bind read the caller's current list. Changes to
     * that list need the matching notify call before the view shows them.
     */
    private ArrayList<EpisodeListModel> items;
    private Activity mActivity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CardView Sub;
        CardView notSub;
        TextView timeDurationText;
        TextView episodeNum;
        ImageView image;
        LinearLayout lnlyt;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_drama);
            Sub = itemView.findViewById(R.id.sub_lyt);
            notSub = itemView.findViewById(R.id.no_sub_lyt);
            timeDurationText= itemView.findViewById(R.id.time_released);
            episodeNum=itemView.findViewById(R.id.episode_num_text);
            image = itemView.findViewById(R.id.Image);
            lnlyt = itemView.findViewById(R.id.Item);
        }
    }

    public EpisodeListAdapter(Context context, ArrayList<EpisodeListModel> items, Activity mActivity) {
        this.context = context;
        this.items=items;
        this.mActivity = mActivity;
    }


    @Override
    public EpisodeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so that the layout params of the item's root are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_view_item, parent, false);
        return new EpisodeListAdapter.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(EpisodeListAdapter.ViewHolder holder, int position) {
        // Titles can still contain the HTML entity &#039;. It is replaced with an apostrophe
        // before display.
        holder.title.setText(items.get(position).getTitle().replaceAll("&#039;", "\'"));
        holder.episodeNum.setText(items.get(position).getEpisodeTitle());
        holder.timeDurationText.setText(items.get(position).getTimeReleased());
        // fitCenter scales the image to fit inside the view without cropping it.
        Glide.with(context)
                .load(items.get(position).getImageLink())
                .fitCenter()
                .into(holder.image);
        // SUB is tested before RAW, so a status containing both shows the sub badge. If the status
        // contains neither, no badge shows. A null status throws here.
        if (items.get(position).getSubStatus().contains("SUB")) {
            // INVISIBLE, not GONE, keeps the hidden badge's space, so the row layout does not
            // shift between sub and raw items.
            holder.Sub.setVisibility(View.VISIBLE);
            holder.notSub.setVisibility(View.INVISIBLE);
        } else if (items.get(position).getSubStatus().contains("RAW")) {
            holder.notSub.setVisibility(View.VISIBLE);
            holder.Sub.setVisibility(View.INVISIBLE);
        } else {
            holder.Sub.setVisibility(View.INVISIBLE);
            holder.notSub.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind, so a recycled row drops the listener of the item it
        // showed before.
        holder.lnlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ManagerActivity.class);
                intent.putExtra("url", items.get(position).getEpisodeLink());
                // Example: title "My Drama" and episode title "Episode 3" give "My Drama Episode
                // 3".
                intent.putExtra("title", items.get(position).getTitle().replaceAll("&#039;", "\'") + " " +items.get(position).getEpisodeTitle());
                intent.putExtra("imageLink", items.get(position).getImageLink());
                context.startActivity(intent);
                // Called right after startActivity so that the two animation resources apply to
                // this launch.
                mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
