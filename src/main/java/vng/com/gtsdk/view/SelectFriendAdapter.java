/*
 * Shows two kinds of row from displayFriends: a friend row with avatar, name and checkbox, or a
 * loading row for a null entry. displayFriends is the shared friends list itself until the filter
 * publishes a match list, and the scroll listener compares by identity to tell whether a search is
 * on. A load runs from the onLoadMore call until the owner calls setLoaded; filtering reads
 * friends on a worker thread and swaps the list on the UI thread.
 */
package vng.com.gtsdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vng.com.gtsdk.R;
import vng.com.gtsdk.ViewController.ZaloSelectFriendViewController.Friend;

/**
 * Friend rows of ZaloSelectFriendViewController over the controller's own list, so friends it adds
 * show after a notify call; a null item is the loading row. A tap ticks or unticks a friend.
 * Reaching the last row asks for more through ILoadMore, unless a load runs or a search filter is
 * on.
 */
public class SelectFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Told each time a tap changes a friend's tick: onSelectedFriend when the friend becomes
     * ticked, onCancel when the tick is cleared.
     */
    public interface SelectItemFriendListener {
        void onSelectedFriend(Friend friendInfo);

        void onCancel(Friend friendInfo);
    }

    /**
     * Called once each time the last row is reached, with no further call until setLoaded.
     */
    public interface ILoadMore {
        void onLoadMore();
    }

    /**
     * Row kinds returned by getItemViewType.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private Activity activity;
    /**
     * The controller's list; this adapter only reads it and never adds to it.
     */
    private ArrayList<Friend> friends;
    /**
     * friends itself, or the friends that match the search.
     */
    private ArrayList<Friend> displayFriends;
    private SelectItemFriendListener itemClickListener;
    private ILoadMore loadMore;
    /**
     * Set when onLoadMore is called and cleared only by setLoaded.
     */
    private boolean isLoading = false;

    public SelectFriendAdapter(Activity activity, RecyclerView recyclerView, ArrayList<Friend> friends) {
        this.activity = activity;
        this.friends = friends;
        this.displayFriends = friends;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Assumes the RecyclerView uses a LinearLayoutManager; any other manager fails
                // this cast.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The flag is set after the call, because the listener checks isLoading() itself
                // before it adds the loading row. An empty list is still on its first load.
                if (!isLoading && loadMore != null && displayFriends == SelectFriendAdapter.this.friends
                        && getItemCount() > 0 && layoutManager.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    // Example: with 20 rows and the last visible position at 19, 19 >= 19 triggers
                    // a load; at 18 nothing happens.
                    loadMore.onLoadMore();
                    isLoading = true;
                }
            }
        });
    }

    public void setItemClickListener(SelectItemFriendListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLoadMore(ILoadMore loadMore) {
        this.loadMore = loadMore;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Must be called when a load ends, or the list never asks for more.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry picks the loading layout.
        return displayFriends.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Loading rows are counted too, so the last-row check includes them.
        return displayFriends.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loading row needs no binding, so a plain anonymous ViewHolder holds it.
        if (viewType == VIEW_TYPE_LOADING) {
            View view = activity.getLayoutInflater().inflate(R.layout.gt_select_friend_loading, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new FriendViewHolder(activity.getLayoutInflater().inflate(R.layout.gt_select_friend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading holders are left as they were inflated.
        if (holder instanceof FriendViewHolder) {
            final FriendViewHolder friendHolder = (FriendViewHolder) holder;
            // Bound to this Friend object, so the click below toggles the object itself.
            final Friend friend = displayFriends.get(position);
            friendHolder.lblName.setText(friend.name);
            friendHolder.chkSelected.setChecked(friend.checked);
            // Picasso refuses an empty path; null shows the placeholder.
            Picasso.get()
                    .load(TextUtils.isEmpty(friend.avatarImageURL) ? null : friend.avatarImageURL)
                    .placeholder(R.drawable.image)
                    .error(R.drawable.gt_image_not_found)
                    .resize(100, 100).centerCrop()
                    .into(friendHolder.imgAvatar);
            friendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives on the Friend, so the tick survives scrolling, rebinding and
                    // filtering.
                    friend.checked = !friend.checked;
                    friendHolder.chkSelected.setChecked(friend.checked);
                    // Without a listener the tick still changes.
                    if (itemClickListener != null) {
                        if (friend.checked) {
                            itemClickListener.onSelectedFriend(friend);
                        } else {
                            itemClickListener.onCancel(friend);
                        }
                    }
                }
            });
        }
    }

    /**
     * One Filter for the adapter, so getFilter always returns the same object.
     */
    private Filter filter = new Filter() {
        /**
         * Case-insensitive match on the name; an empty query shows every friend again.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: the query "  An " becomes "an" and matches both Anna and Joan.
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
            FilterResults results = new FilterResults();
            if (query.isEmpty()) {
                // The original list itself, so the load-more identity check passes again.
                results.values = friends;
            } else {
                ArrayList<Friend> matches = new ArrayList<>();
                // Iterates a copy, since filtering runs off the UI thread while the list may grow.
                for (Friend friend : new ArrayList<>(friends)) {
                    // Loading rows, which are null, and friends without a name never match.
                    if (friend != null && friend.name != null && friend.name.toLowerCase().contains(query)) {
                        matches.add(friend);
                    }
                }
                results.values = matches;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swapped on the UI thread, then every row is bound again.
            displayFriends = (ArrayList<Friend>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Holds the three views of a friend row, looked up once per inflated row.
     */
    static class FriendViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView lblName;
        CheckBox chkSelected;

        FriendViewHolder(View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.imgFriendAvatar);
            lblName = itemView.findViewById(R.id.lblFriendName);
            chkSelected = itemView.findViewById(R.id.chkFriendSelected);
        }
    }
}
