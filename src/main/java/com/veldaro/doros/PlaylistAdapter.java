/*
 * List adapter over a Playlist that can be swapped out; setPlaylist refreshes the list, and a null
 * playlist shows no rows. Each row shows the title, or the uri when the title is null or empty.
 * Below it is a status line built from the current track's player state and the check for a file
 * on disk.
 */
package com.veldaro.doros;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track: its title, the current track marked with the player state, and a track whose
 * download is on disk marked too.
 */
final class PlaylistAdapter extends BaseAdapter {
    PlaylistAdapter(Audio147684 activity, Playlist playlist) {
        this.activity = activity;
        this.playlist = playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, and inflates a new one only otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.playlist_row, parent, false);
        AudioItem item = getItem(position);
        String title = item.getTitle();
        ((TextView) row.findViewById(R.id.row_title)).setText(title != null && title.length() > 0 ? title
                : item.getUri());
        String status = playlist.isCurrentIndex(position) ? playlist.getPlayerState().name() : "";
        if (Audio147684.isCached(activity, item.getUri())) {
            // For the current track while it plays, this gives "Playing, " followed by the on-disk
            // text.
            status = status.length() > 0 ? status + ", " + activity.getString(R.string.row_on_disk)
                    : activity.getString(R.string.row_on_disk);
        }
        TextView statusView = (TextView) row.findViewById(R.id.row_status);
        statusView.setText(status);
        // GONE rather than empty text, so a row without status takes up no space for it.
        statusView.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }

    private final Audio147684 activity;
    private Playlist playlist;
}
