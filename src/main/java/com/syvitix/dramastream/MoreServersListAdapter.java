/*
 * Shows one card per streaming server and opens MirrorLinksActivity for the tapped server. It
 * keeps the list it is given, along with the episode and drama details. It copies those details
 * into every launch intent under the extra names MirrorLinksActivity reads.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MoreServersListAdapter extends RecyclerView.Adapter<MoreServersListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MoreServersModel> items;
    private String titleToSave;
    private String dramalink, dramaTitle, dramaImageLink;

    /**
     * The list is kept by reference, so later changes to it show only after the adapter is
     * notified.
     */
    public MoreServersListAdapter(Context context, ArrayList<MoreServersModel> items, String titleToSave, String dramalink, String dramaTitle, String dramaImageLink) {
        this.context = context;
        this.items = items;
        this.titleToSave = titleToSave;
        this.dramalink = dramalink;
        this.dramaTitle = dramaTitle;
        this.dramaImageLink = dramaImageLink;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_servers_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The label is the scraped class name, which can carry "selected" for the current server.
        // Every occurrence is removed, so "server selected" shows as "server ".
        holder.title.setText(items.get(position).getTitle().replaceAll("selected", ""));

        holder.serversLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MirrorLinksActivity.class);
                // The position is captured at bind time, so the intent carries the link of the
                // item this card was bound to.
                intent.putExtra("streaming_url", items.get(position).getLink());
                intent.putExtra("title", titleToSave);
                intent.putExtra("dramaLink", dramalink);
                intent.putExtra("dramaTitle", dramaTitle);
                intent.putExtra("dramaImageLink", dramaImageLink);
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
        CardView serversLyt;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.server_name);
            serversLyt = itemView.findViewById(R.id.cardView_servers_lyt);
        }
    }
}
