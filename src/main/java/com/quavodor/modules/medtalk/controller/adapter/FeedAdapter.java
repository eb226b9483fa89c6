/*
 * Renders feed posts: author, story, relative time, like/comment/share counts, a grid of up to
 * four image thumbnails with a "+N" overflow label, and an optional first-PDF link. Row taps fan
 * out in several directions. A like tap goes to the host through ActionInterface, a comment tap
 * opens a bottom sheet, and a share tap sends a plain-text intent. An image tap opens
 * ImageViewerActivity with every image URL and a start index, and a PDF tap opens its URL with
 * ACTION_VIEW. These click paths cast the context to BaseActivity. When the host reports a
 * finished like or comment, updateItem and updateComment change the stored counts and redraw.
 * Thumbnails share the application LRU cache and use a view tag to ignore late loads.
 */
package com.quavodor.modules.medtalk.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.medtalk.controller.fragments.SocialCommentBottomSheetFragment;
import com.quavodor.modules.medtalk.model.data.FeedData;
import com.quavodor.modules.medtalk.model.data.Images;
import com.quavodor.modules.medtalk.model.data.LikeData;
import com.quavodor.modules.medtalk.model.data.Pdfs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference; addItem, clear, updateItem and updateComment all change this same list.
     */
    private List<FeedData> feedDataList;
    /**
     * May be null, in which case like taps do nothing.
     */
    private ActionInterface actionInterface;

    public FeedAdapter(Context context, List<FeedData> feedDataList, ActionInterface actionInterface) {
        this.context = context;
        this.feedDataList = feedDataList;
        this.actionInterface = actionInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.med_talk_feed_item, parent, false);
        return new ViewHolderForFeed(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FeedData feedData = feedDataList.get(position);
        final ViewHolderForFeed viewHolderForFeed = (ViewHolderForFeed) holder;

        viewHolderForFeed.userName.setText(feedData.getName());
        viewHolderForFeed.story.setText(feedData.getStory());
        try {
            viewHolderForFeed.created.setText(CommonUtils.getAskedQuestionTimeInteval
                    (feedData.getCreated()));
        } catch (Exception e) {
            e.printStackTrace();
            viewHolderForFeed.created.setText("");
        }
        // Counts are strings (updateItem parses them), so setText gets display text rather than a
        // resource id.
        viewHolderForFeed.likeCount.setText(feedData.getLikeCount());
        viewHolderForFeed.commentCount.setText(feedData.getCommentCount());
        viewHolderForFeed.shareCount.setText(feedData.getShareCount());

        // Hides the story view when the text is empty; the story must not be null because isEmpty
        // is called on it.
        arrangeStory(feedData.getStory(), viewHolderForFeed.story);
        arrangeImages(viewHolderForFeed, feedData.getImages());
        arrangePdfs(feedData.getPdfs(),viewHolderForFeed);

        // Listeners are attached again on every bind, so a recycled row always holds click
        // handlers for the post it now shows.
        setControllerListener(viewHolderForFeed, feedData.getImages(), position);

        setLikeStatus(viewHolderForFeed.likeIcon, feedData.isLiked());
        // setThumbnail in this adapter sets no placeholder on a cache miss, so the default profile
        // image is put here first.
        viewHolderForFeed.userImage.setImageResource(R.drawable.profile);
        setThumbnail(viewHolderForFeed.userImage, feedData.getUserImage());

    }

    private void setLikeStatus(ImageView likeIcon, int liked) {

        // Only the value 1 counts as liked (blue tint); every other value, including 0, gives
        // gray.
        if (liked == 1)
            likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.md_material_blue_600), PorterDuff.Mode.SRC_IN);
        else
            likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray_1), PorterDuff.Mode.SRC_IN);


    }

    private void arrangePdfs(final Pdfs[] pdfs, final ViewHolderForFeed viewHolderForFeed) {
        // Only the first PDF is shown, as its directory and file name joined by "/"; a null or
        // empty array hides the whole PDF row.
        if (pdfs!=null  && pdfs.length>0) {
            viewHolderForFeed.pdfLayout.setVisibility(View.VISIBLE);
            viewHolderForFeed.fileName.setText(pdfs[0].getResourceDir()+"/"+pdfs[0].getResourceFile());
        }
        else{
            viewHolderForFeed.pdfLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The handlers keep the position from bind time and read feedDataList.get(position) when
     * clicked, so they see the like state and PDFs as they are at click time.
     */
    private void setControllerListener(final ViewHolderForFeed viewHolderForFeed, final Images[] images, final int position) {
        viewHolderForFeed.layLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionInterface != null) {

                    // Toggle rule: a post not currently liked (any value but 1) asks the host to
                    // like it; a liked one asks to unlike. Counts change only later, through
                    // updateItem.
                    if (feedDataList.get(position).isLiked() != 1) {
                        actionInterface.onLike(true, position, feedDataList.get(position).getId());
                    }else{
                        actionInterface.onLike(false, position, feedDataList.get(position).getId());
                    }
                }

            }
        });

        viewHolderForFeed.layComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the post id and list position, which the comment flow can later hand back
                // to updateComment.
                SocialCommentBottomSheetFragment socialCommentBottomSheetFragment = SocialCommentBottomSheetFragment.newInstance(feedDataList.get(position).getId(), position);
                // The context must be a BaseActivity, because its fragment manager hosts the
                // sheet.
                socialCommentBottomSheetFragment.show(((BaseActivity) context).getSupportFragmentManager(), "bottomSheetDialog");
            }
        });

        viewHolderForFeed.layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = feedDataList.get(position).getStory();
                // A null or empty story is replaced by fixed fallback text, so the share intent
                // never carries empty text.
                if ((shareBody != null && shareBody.isEmpty()) || shareBody == null) {
                    shareBody = "Story not available...";
                }
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                ((BaseActivity) context).openActivity(sharingIntent);

            }
        });

        // Each grid slot opens the viewer on the full image list, starting at the index of that
        // slot (0 to 3).
        viewHolderForFeed.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name this is a Bundle of extras, not an Intent: a start index plus
                // the list of image URLs.
                Bundle intent = new Bundle();
                intent.putInt("position", 0);
                intent.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, intent);

            }
        });
        viewHolderForFeed.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle intent = new Bundle();
                intent.putInt("position", 1);
                intent.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, intent);
            }
        });
        viewHolderForFeed.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle intent = new Bundle();
                ArrayList<String> imagesUrls = new ArrayList<>();
                intent.putInt("position", 2);
                intent.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, intent);
            }
        });
        viewHolderForFeed.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle intent = new Bundle();
                intent.putInt("position", 3);
                intent.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, intent);
            }
        });

        // The overflow label starts the viewer at index 4, the first image beyond the four grid
        // slots.
        viewHolderForFeed.fourPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle intent = new Bundle();
                intent.putInt("position", 4);
                intent.putStringArrayList("imageUrls", makeImagesList(images));
                ((BaseActivity) context).openActivity(ImageViewerActivity.class, intent);

            }
        });

        viewHolderForFeed.pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the PDFs at click time and builds the URL from the first one's
                // directory and file. Any exception from launching the viewer is caught and
                // printed, so the tap then does nothing visible.
                if (feedDataList.get(position).getPdfs()!=null && feedDataList.get(position).getPdfs().length>0) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse((feedDataList.get(position).getPdfs()[0].getResourceDir() + "/" +
                                    feedDataList.get(position).getPdfs()[0].getResourceFile())));
                    try {
                        ((BaseActivity) context).openActivity(browseIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Builds full-size URLs (directory + "/" + resource file, not the thumbnail) for every image
     * in order, so viewer indices match the grid slots.
     */
    private ArrayList<String> makeImagesList(Images[] images) {
        ArrayList<String> imagesUrls = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            imagesUrls.add(images[i].getResourceDir() + "/" + images[i].getResourceFile());
        }
        return imagesUrls;
    }

    private void arrangeStory(String story, View storyView) {
        if (story.isEmpty()) {
            storyView.setVisibility(View.GONE);
        } else {
            storyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null image array counts as size 0. The params are built new on each bind with full width
     * and zero height, so the dimension ratio alone sets the block's height.
     */
    private void arrangeImages(ViewHolderForFeed viewHolderForFeed, Images[] images) {

        int size = images != null ? images.length : 0;
        ConstraintLayout.LayoutParams imagesParams = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        // Pins the top of the block to the parent's top.
        imagesParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        // Every non-empty case sets the visibility of all four slots and the overflow label,
        // because a recycled row may still show the layout of its previous post. Size 0 hides only
        // the container.
        switch (size) {
            case 0:
                viewHolderForFeed.imagesLayout.setVisibility(View.GONE);
                imagesParams.dimensionRatio = "1:1";
                break;
            case 1:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.GONE);
                viewHolderForFeed.image3.setVisibility(View.GONE);
                viewHolderForFeed.image4.setVisibility(View.GONE);
                imagesParams.dimensionRatio = "1:1";

                // Each slot is reset to the loading placeholder before its thumbnail is requested,
                // so a cache miss shows the placeholder and not a stale image.
                resetImage(viewHolderForFeed.image1);

                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                break;
            case 2:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.GONE);
                viewHolderForFeed.image4.setVisibility(View.GONE);
                // Two images sit side by side, so a 2:1 ratio makes the block half as tall as it
                // is wide; every other count uses 1:1.
                imagesParams.dimensionRatio = "2:1";
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                break;
            case 3:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.VISIBLE);
                viewHolderForFeed.image4.setVisibility(View.GONE);
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                resetImage(viewHolderForFeed.image3);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                setThumbnail(viewHolderForFeed.image3, images[2].getResourceDir() + "/" + images[2].getResourceThumb());
                imagesParams.dimensionRatio = "1:1";
                break;
            case 4:
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.fourPlus.setVisibility(View.GONE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.VISIBLE);
                viewHolderForFeed.image4.setVisibility(View.VISIBLE);
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                resetImage(viewHolderForFeed.image3);
                resetImage(viewHolderForFeed.image4);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                setThumbnail(viewHolderForFeed.image3, images[2].getResourceDir() + "/" + images[2].getResourceThumb());
                setThumbnail(viewHolderForFeed.image4, images[3].getResourceDir() + "/" + images[3].getResourceThumb());
                imagesParams.dimensionRatio = "1:1";
                break;
            // Five or more images: all four slots are filled from the first four thumbnails, and
            // the overlay shows how many are left beyond three.
            default:
                viewHolderForFeed.fourPlus.setVisibility(View.VISIBLE);
                viewHolderForFeed.imagesLayout.setVisibility(View.VISIBLE);
                viewHolderForFeed.image1.setVisibility(View.VISIBLE);
                viewHolderForFeed.image2.setVisibility(View.VISIBLE);
                viewHolderForFeed.image3.setVisibility(View.VISIBLE);
                viewHolderForFeed.image4.setVisibility(View.VISIBLE);
                // Example: 7 images gives 7 − 3 = 4, so the label reads "+4".
                viewHolderForFeed.fourPlus.setText("+" + (size - 3));
                resetImage(viewHolderForFeed.image1);
                resetImage(viewHolderForFeed.image2);
                resetImage(viewHolderForFeed.image3);
                resetImage(viewHolderForFeed.image4);
                setThumbnail(viewHolderForFeed.image1, images[0].getResourceDir() + "/" + images[0].getResourceThumb());
                setThumbnail(viewHolderForFeed.image2, images[1].getResourceDir() + "/" + images[1].getResourceThumb());
                setThumbnail(viewHolderForFeed.image3, images[2].getResourceDir() + "/" + images[2].getResourceThumb());
                setThumbnail(viewHolderForFeed.image4, images[3].getResourceDir() + "/" + images[3].getResourceThumb());
                imagesParams.dimensionRatio = "1:1";
                break;
        }

        // Replacing the params on every bind resets any ratio left over from the row's previous
        // post.
        viewHolderForFeed.imagesLayout.setLayoutParams(imagesParams);

    }

    /**
     * CENTER keeps the placeholder at its own size; setThumbnail switches to CENTER_CROP once a
     * real bitmap is set.
     */
    private void resetImage(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.feed_loading_placeholder);
    }

    @Override
    public int getItemCount() {
        return feedDataList.size();
    }

    public void addItem(List<FeedData> feedData) {
        feedDataList.addAll(feedData);
        notifyDataSetChanged();
    }

    public void clear() {
        feedDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds each child view looked up once per inflated row, so rebinding needs no further
     * lookups.
     */
    class ViewHolderForFeed extends RecyclerView.ViewHolder {

        public ImageView userImage;
        public TextView userName;
        public TextView story;
        public TextView created;
        public TextView likeCount;
        public TextView commentCount;
        public TextView shareCount;
        public TextView fourPlus;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ConstraintLayout imagesLayout;
        public LinearLayout layLike;
        public LinearLayout layComment;
        public LinearLayout layShare;
        public ImageView likeIcon;
        public ImageView commentIcon;
        public ImageView shareIcon;
        public LinearLayout pdfLayout;
        /**
         * Shows the PDF path built by arrangePdfs; package-private, while the other fields are
         * public.
         */
        TextView fileName;

        public ViewHolderForFeed(View itemView) {
            super(itemView);

            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            story = itemView.findViewById(R.id.story);
            created = itemView.findViewById(R.id.created);
            likeCount = itemView.findViewById(R.id.likeCount);
            commentCount = itemView.findViewById(R.id.commentCount);
            shareCount = itemView.findViewById(R.id.shareCount);

            fourPlus = itemView.findViewById(R.id.fourPlus);
            image1 = itemView.findViewById(R.id.image1);
            image2 = itemView.findViewById(R.id.image2);
            image3 = itemView.findViewById(R.id.image3);
            image4 = itemView.findViewById(R.id.image4);
            imagesLayout = itemView.findViewById(R.id.imagesLayout);

            layLike = itemView.findViewById(R.id.layLike);
            layComment = itemView.findViewById(R.id.layComment);
            layShare = itemView.findViewById(R.id.layShare);
            likeIcon = itemView.findViewById(R.id.likeIcon);
            commentIcon = itemView.findViewById(R.id.commentIcon);
            shareIcon = itemView.findViewById(R.id.shareIcon);

            pdfLayout = itemView.findViewById(R.id.pdfLayout);
            fileName = itemView.findViewById(R.id.fileName);
        }
    }

    /**
     * Unlike the comments adapter, this uses the view's default tag and sets no placeholder on a
     * miss; callers set one first. The path is logged at error level on every call.
     */
    private void setThumbnail(final ImageView imageView, final String thumbnailPath) {
        Log.e("thumbnail",""+thumbnailPath);
        imageView.setTag(thumbnailPath);
        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {
            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (imageView != null) {
                        // A late load for a path this view no longer expects is not drawn.
                        // Example: slot bound to A, recycled to B before A arrives; the tag reads
                        // B, so A is skipped.
                        if (Objects.equals(thumbnailPath, imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        // Cached even when not drawn, so later binds for the same path are hits.
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });

        } else {
            imageView.setImageBitmap(
                    QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Implemented by the host to carry out a like or unlike for the post id at that list position.
     */
    public interface ActionInterface {
        void onLike(boolean liked, int position, String postId);
    }

    /**
     * Applies a finished like or unlike. A null result or a position past the end of the list is
     * ignored. Counts must be decimal integer strings, because Integer.parseInt throws otherwise.
     */
    public void updateItem(LikeData likeData) {
        if (likeData != null && likeData.getPosition() < feedDataList.size()) {
            FeedData feedData = feedDataList.get(likeData.getPosition());
            int likeCount = Integer.parseInt(feedData.getLikeCount());
            // Example: count "5" with status 1 becomes "6"; with any other status it becomes "4".
            // A count of "0" is never decremented.
            if (likeData.getLikeStatus() == 1) {
                feedData.setLikeCount("" + (likeCount + 1));
            } else {
                if (likeCount > 0) {
                    feedData.setLikeCount("" + (likeCount - 1));
                }
            }
            // The liked flag is stored too, so the next bind tints the icon and the next tap
            // toggles the right way.
            feedData.setLiked(likeData.getLikeStatus());
            feedDataList.set(likeData.getPosition(), feedData);
            notifyDataSetChanged();

        }
    }

    /**
     * Adds one to the comment count of the post at this position, for example "2" becomes "3". A
     * position past the end of the list is ignored.
     */
    public void updateComment(int position) {
        if (position < feedDataList.size()) {
            FeedData feedData = feedDataList.get(position);
            // The comment count must be a decimal integer string, because Integer.parseInt throws
            // otherwise.
            int commentCount = Integer.parseInt(feedData.getCommentCount());
            feedData.setCommentCount("" + (commentCount + 1));
            feedDataList.set(position, feedData);
            notifyDataSetChanged();

        }
    }


}
