/*
 * A compose screen that sends a trimmed message and a share URL to chosen friends through
 * ZaloHelper.requestSendMessage. It relays every outcome to the caller's listener and then
 * dismisses. When shareURL is non-empty, a TextCrawler fetches a link preview. The callback then
 * fills a card with the title, canonical URL, description and an image, which previous and next
 * buttons step through. currentItem is the index of the shown image, shared by those button
 * handlers and changeImage, and reset to 0 each time a preview starts.
 */
package vng.com.gtsdk.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.linkpreview.SourceContent;
import vng.com.gtsdk.linkpreview.TextCrawler;
import vng.com.gtsdk.listener.LinkPreviewCallback;
import vng.com.gtsdk.view.SelectFriendView;

public class ZaloSendMessageViewController extends ViewController {

    private SocialListener<String[]> listener;

    /**
     * One crawler per screen, used by showPreviewLinkLayout.
     */
    private TextCrawler textCrawler = new TextCrawler();
    private LinearLayout layoutFailed;
    private EditText edtMessage;
    private RelativeLayout layoutLoadingURL;
    private LinearLayout layoutPreviewURL;

    private String shareURL;

    /**
     * Index into the preview's image list; after the reset, only changeImage moves it.
     */
    private int currentItem = 0;

    public ZaloSendMessageViewController(String shareURL, SocialListener<String[]> listener) {
        super(R.layout.gt_zalo_send_message);
        this.shareURL = shareURL;
        this.listener = listener;
        initView();
    }

    @Override
    protected void setupLocalizable() {
    }

    private void initView() {
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                GTSDK.shared.dismissController();
            }
        });

        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = edtMessage.getText().toString();
                // Because of the trim, a message of only spaces counts as empty and shows the
                // empty-message alert.
                message = message.trim();
                if(message.isEmpty()){
                    Utils.showAlert(Utils.getString(R.string.gt_empty_message));

                }else{
                    // The picker is looked up at click time, so the IDs are whatever the view
                    // holds when Send is pressed.
                    SelectFriendView selectFriendView = view.findViewById(R.id.btnSelectFriend);
                    String[] friends = selectFriendView.getFriendsID();
                    if(friends.length != 0) {
                        // The wrapper forwards each outcome to listener before dismissing, so the
                        // caller hears the result before the screen closes.
                        ZaloHelper.requestSendMessage(friends, shareURL, message, new SocialListener<String[]>() {
                            @Override
                            public void onSuccess(String[] msgs) {
                                listener.onSuccess(msgs);
                                GTSDK.shared.dismissController();
                            }

                            @Override
                            public void onFail(String msg) {
                                listener.onFail(msg);
                                GTSDK.shared.dismissController();
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                                GTSDK.shared.dismissController();
                            }
                        });
                    }else{
                        Utils.showAlert(Utils.getString(R.string.gt_empty_friends));
                    }
                }
            }
        });

        edtMessage = view.findViewById(R.id.txtMessage);
        layoutPreviewURL = view.findViewById(R.id.zaloFeed);
        layoutLoadingURL = view.findViewById(R.id.mto_zalosocial_loading);
        layoutFailed = view.findViewById(R.id.gt_zalosocial_failed);

        // Runs last in initView, after the preview layouts above are found, because the crawler
        // callback uses them.
        showPreviewLinkLayout();

    }

    private void showPreviewLinkLayout() {
        currentItem = 0;

        // With no URL there is no crawl and the preview card stays hidden.
        if (TextUtils.isEmpty(shareURL)) {
            layoutPreviewURL.setVisibility(View.GONE);

        } else {
            textCrawler.makePreview(callback, shareURL);
        }
    }

    /**
     * Both branches set the same 5-pixel padding. They differ in visibility and weight: 2.0 with
     * the image shown, 3.0 with it hidden. A width of 0 lets the weight decide the width inside a
     * LinearLayout.
     */
    private void showHideImage(View view, View parentView, boolean show) {

        if (show) {
            view.setVisibility(View.VISIBLE);
            parentView.setPadding(5, 5, 5, 5);
            parentView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
        } else {
            view.setVisibility(View.GONE);
            parentView.setPadding(5, 5, 5, 5);
            parentView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
        }
    }

    private LinkPreviewCallback callback = new LinkPreviewCallback() {

        @Override
        public void onPre() {
            // During the crawl the card is hidden and the loading layout shown; onPos hides the
            // loading layout again.
            layoutPreviewURL.setVisibility(View.GONE);
            layoutLoadingURL.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPos(final SourceContent sourceContent, boolean isNull) {
            layoutLoadingURL.setVisibility(View.GONE);

            View view = layoutPreviewURL;

            LinearLayout info_view = view
                    .findViewById(R.id.info_wrap);
            LinearLayout title_view = info_view
                    .findViewById(R.id.title_wrap);
            LinearLayout thumbnail_options_layout = view
                    .findViewById(R.id.thumbnail_options);
            LinearLayout no_thumbnail_options_layout = view
                    .findViewById(R.id.no_thumbnail_options);

            final ImageView img_post_preview = view
                    .findViewById(R.id.image_post_set);
            TextView txt_title_preview = title_view
                    .findViewById(R.id.title);
            EditText text_title_preview = title_view
                    .findViewById(R.id.input_title);
            TextView urlTextView = view
                    .findViewById(R.id.url);
            TextView description_preview = view
                    .findViewById(R.id.description);
            EditText text_description_preview = view
                    .findViewById(R.id.input_description);
            final TextView img_selected = thumbnail_options_layout
                    .findViewById(R.id.count);
            CheckBox no_thumbnail_preview = no_thumbnail_options_layout
                    .findViewById(R.id.no_thumbnail_checkbox);
            final Button img_previous_preview = thumbnail_options_layout
                    .findViewById(R.id.post_previous);
            final Button img_next_preview = thumbnail_options_layout
                    .findViewById(R.id.post_forward);

            // The handlers capture this sourceContent, so each preview's buttons step through its
            // own images.
            img_previous_preview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Previous is disabled at index 0 by onPos and changeImage, so its clicks come
                    // only while an earlier image exists.
                    if (currentItem >= 0) {
                        changeImage(img_previous_preview, img_next_preview, currentItem - 1,
                                sourceContent, img_selected, img_post_preview,
                                sourceContent.getImages().get(currentItem - 1));
                    }
                }
            });

            img_next_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Next moves only while a later image exists. With 3 images it goes 0, 1, 2,
                    // and changeImage disables it at index 2.
                    if (currentItem < sourceContent.getImages().size() - 1) {
                        changeImage(img_previous_preview, img_next_preview, currentItem + 1,
                                sourceContent, img_selected, img_post_preview,
                                sourceContent.getImages().get(currentItem + 1));
                    }

                }
            });

            if (sourceContent.getImages().size() > 0) {

                // The counter starts at "1 of n" because the first image is shown.
                img_selected.setText("1 of "
                        + sourceContent.getImages().size());
                thumbnail_options_layout.setVisibility(View.VISIBLE);

                //hiện option có ảnh
                no_thumbnail_options_layout.setVisibility(View.GONE);
                // hiện image
                String urlPhoto = sourceContent.getImages().get(0);
                if (!urlPhoto.contains("http") && !urlPhoto.contains("https")) {
                    urlPhoto = "https:" + sourceContent.getImages().get(0);
                } else {
                    urlPhoto = sourceContent.getImages().get(0);
                }
                // Picasso shows a placeholder while loading and an error image on failure, and
                // scales the image to a 200 by 200 center crop.
                Picasso.get()
                        .load(urlPhoto)
                        .placeholder(R.drawable.image)
                        .error(R.drawable.gt_image_not_found)
                        .resize(200, 200).centerCrop()
                        .into(img_post_preview);

                //ẩn button prev
                if (currentItem == 0 && sourceContent.getImages().size() > 1) {
                    // Previous starts disabled when there is more than one image; with exactly one
                    // image, both buttons are disabled below.
                    img_previous_preview.setEnabled(false);
                }

                //hiện layout hiện ảnh
                showHideImage(img_post_preview, info_view, true);

                txt_title_preview.setText(sourceContent.getTitle());
                urlTextView.setText(sourceContent.getCannonicalUrl());
                description_preview.setText(sourceContent.getDescription());

                //hiển thị view
                    layoutPreviewURL.setVisibility(View.VISIBLE);
                // With two or more images, Next is enabled, since currentItem is 0 and a later
                // image exists.
                if(sourceContent.getImages().size() == 1){
                    img_previous_preview.setEnabled(false);
                    img_next_preview.setEnabled(false);
                }else{
                    img_next_preview.setEnabled(true);
                }

            }else{
                //ẩn layout hiện ảnh
                showHideImage(img_post_preview, info_view, false);
                layoutPreviewURL.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Normalises the URL as onPos does, loads it and makes index the current item. It then enables
     * Previous unless index is 0, enables Next unless index is the last, and rewrites the counter.
     * Example: index 1 of 3 images enables both buttons and shows "2 of 3".
     */
    private void changeImage(Button btnP, Button btnN, int index,
                             SourceContent sourceContent, TextView img_selected,
                             ImageView img_post_preview, String urlPhoto) {

        if (!urlPhoto.contains("http") && !urlPhoto.contains("https")) {
            urlPhoto = "https:" + urlPhoto;
        }
        Picasso.get().load(urlPhoto).placeholder(R.drawable.image).error(R.drawable.gt_image_not_found).resize(200, 200).centerCrop().into(img_post_preview);
        currentItem = index;

        if(index == 0){
            btnP.setEnabled(false);
        }else{
            btnP.setEnabled(true);
        }

        if (index == sourceContent.getImages().size() - 1) {
            btnN.setEnabled(false);
        } else {
            btnN.setEnabled(true);
        }

        img_selected.setText((index + 1) + " of "
                + sourceContent.getImages().size());
    }
}
