/*
 * Shows each MoreServersModel's label in a card. On a tap, it hands the server link to whatever
 * app handles a VIEW intent for it; this code itself downloads nothing. Like the cast adapter, it
 * reads the list reference it was given on each bind and for the item count.
 */
package com.syvitix.dramastream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the download servers. A tap opens the server's link with a VIEW intent.
 */
public class DownloadMoreServersListAdapter extends RecyclerView.Adapter<DownloadMoreServersListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MoreServersModel> items;

    public DownloadMoreServersListAdapter(Context context, ArrayList<MoreServersModel> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_servers_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());

        holder.serversLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No component is named, so the system picks the target app from the parsed link.
                // In the tests, a download row's link is a direct video file URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(items.get(position).getLink()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The click target is the whole card found as cardView_servers_lyt, not the title text.
     */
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
