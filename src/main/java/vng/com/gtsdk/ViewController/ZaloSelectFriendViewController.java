/*
 * A friend picker that pages friends in through ZaloHelper.requestFriends, 20 at a time, and
 * receives each page through its own SocialListener methods. fullList holds every loaded Friend
 * and backs the adapter. displayList collects the friends the user ticks, changed by the adapter's
 * item callbacks. Scrolling to the end adds a placeholder row and, one second later, requests the
 * next page from offset; this repeats until a page comes back empty or larger than 20. Send hands
 * displayList to the SelectFriendView and dismisses; Cancel notifies it and dismisses.
 */
package vng.com.gtsdk.ViewController;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.view.SelectFriendAdapter;
import vng.com.gtsdk.view.SelectFriendView;

public class ZaloSelectFriendViewController extends ViewController
        implements SocialListener<SocialUserInfo[]>  {
    /**
     * Copies the profile fields from a SocialUserInfo and starts the selection flag unchecked.
     */
    public static class Friend extends SocialUserInfo{
        public Friend(SocialUserInfo socialUserInfo) {
            super();
            userID = socialUserInfo.userID;
            name = socialUserInfo.name;
            email = socialUserInfo.email;
            birthday = socialUserInfo.birthday;
            avatarImageURL = socialUserInfo.avatarImageURL;
            checked = false;
        }

        public boolean checked;
    }

    public interface SelectFriendListener {
        void onSelectedFriend(ArrayList<Friend> displayList);

        void onCancel();
    }

    /**
     * Receives onSelectedFriend or onCancel from the two buttons.
     */
    private SelectFriendView listener;

    private ArrayList<Friend> fullList;
    private ArrayList<Friend> displayList;

    private RecyclerView rvListFriends;
    /**
     * Start index of the next request. It is set to fullList.size() after each accepted page, so
     * after two full pages it is 40.
     */
    private int offset ;
    private SocialModule.SocialFriendType type;
    /**
     * Cleared once a page arrives empty or with more than 20 entries, which stops any further
     * scroll loads.
     */
    private boolean isLoadMore = true;

    SelectFriendAdapter mRcvAdapter;

    public ZaloSelectFriendViewController(final SocialModule.SocialFriendType type, SelectFriendView listener) {
        super(R.layout.gt_zalo_select_friend_view_controller);
        this.listener = listener;
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                GTSDK.shared.dismissController();            }
        });

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection keeps the screen open and shows a short toast instead.
                if (displayList.size() > 0) {
                    listener.onSelectedFriend(displayList);
                    GTSDK.shared.dismissController();
                }else {
                    Toast.makeText(Utils.getActivity(), R.string.gt_empty_friends, Toast.LENGTH_SHORT).show();
                }
            }
        });
        fullList = new ArrayList<>();
        displayList = new ArrayList<>();

        rvListFriends = view.findViewById(R.id.ZSelectFriend_rvListFriends);

        offset = 0;
        this.type = type;
        // Requests the first page with offset 0; its results reach fullList through onSuccess.
        loadMore();

        rvListFriends.setLayoutManager(new LinearLayoutManager(Utils.getActivity()));
        mRcvAdapter = new SelectFriendAdapter(Utils.getActivity(), rvListFriends, fullList);
        rvListFriends.setAdapter(mRcvAdapter);
        mRcvAdapter.setItemClickListener(new SelectFriendAdapter.SelectItemFriendListener() {

            @Override
            public void onSelectedFriend(Friend friendInfo) {
                // Tick and untick edit displayList, the list that Send delivers.
                displayList.add(friendInfo);
            }

            @Override
            public void onCancel(Friend friendInfo) {
                displayList.remove(friendInfo);
            }
        });
        mRcvAdapter.setLoadMore(new SelectFriendAdapter.ILoadMore() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    // A placeholder is added only while isLoadMore holds and the adapter reports
                    // it is not loading.
                    if (mRcvAdapter.isLoading() == false) {
                        // null item shows the loading row
                        fullList.add(null);
                        mRcvAdapter.notifyItemInserted(fullList.size() - 1);

                        // After one second the placeholder is removed from fullList and the next
                        // page is requested. The adapter hears of the removal in onSuccess through
                        // notifyItemRemoved.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fullList.remove(fullList.size() - 1);
                                loadMore();
                            }
                        }, 1000);
                    }
                }
            }
        });
        SearchView sv = view.findViewById(R.id.ZSelectFriend_searchView);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both a submit and every keystroke run the adapter's filter with the query.
                // Returning false leaves the SearchView's default handling in place.
                mRcvAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mRcvAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    protected void setupLocalizable() {
    }

    @Override
    public void onSuccess(SocialUserInfo[] userInfos) {
        // Example: a first page of 20 gives offset 20; a second page of 7 gives offset 27 and
        // paging continues; a later empty page ends it.
        if (userInfos.length <= 20 && userInfos.length > 0) {
            for (SocialUserInfo i : userInfos) {
                Friend fr = new Friend(i);
                fullList.add(fr);
            }
            // setLoaded is called only for accepted pages; after a rejected page, isLoadMore
            // already blocks new loads.
            mRcvAdapter.setLoaded();
            offset = fullList.size();
        } else {
            isLoadMore = false;
        }
        // The removed index is the list size after appending, and notifyDataSetChanged then
        // refreshes every row.
        mRcvAdapter.notifyItemRemoved(fullList.size());
        mRcvAdapter.notifyDataSetChanged();
    }

    /**
     * Failure and cancel of a page request do nothing here.
     */
    @Override
    public void onFail(String message) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Asks for 20 friends of the chosen type starting at offset, with this controller as the
     * callback.
     */
    private void loadMore(){
    ZaloHelper.requestFriends(type, offset, 20, ZaloSelectFriendViewController.this);
}
}
