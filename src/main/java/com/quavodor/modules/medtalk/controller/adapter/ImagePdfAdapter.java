/*
 * Shows picked attachments in a recycler list, either as image tiles followed by an "add" tile or
 * as PDF rows, and tells a callback which picking options to hide. getItemCount and
 * getItemViewType decide how many rows exist and which holder each row gets. onBindViewHolder then
 * fills image tiles through fillDataInFeedCard and fills PDF rows directly. A removal changes the
 * shared list, rebinds every row, and recomputes option visibility through
 * showHideImagePickingOptions. After appending to the list it passed in, the caller should call
 * onImageAdded or onPdfAdded so the callback matches the new contents.
 */
package com.quavodor.modules.medtalk.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.medtalk.constants.MedTalkConstants;
import com.quavodor.modules.medtalk.model.data.ModelImagePdf;

import java.io.InputStream;
import java.util.List;

public class ImagePdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference, so removals made here are visible to the caller, and
     * the caller's additions are visible here.
     */
    private List<ModelImagePdf> imagePdfList;
    private Context context;
    /**
     * Downsampling factor for the image tile being bound; it is recomputed for every tile in
     * fillDataInFeedCard.
     */
    private int sampleSize;
    /**
     * Receives gallery-open and hide/show requests; only the three-argument constructor sets it,
     * and the add tile, the remove icons and onImageAdded/onPdfAdded all call it.
     */
    private ImagePdfAdapterCallBack gridImageAdapterCallBack;

    public ImagePdfAdapter(Context context, List<ModelImagePdf> feedDataArrayList,
                           ImagePdfAdapterCallBack gridImageAdapterCallBack) {
        this.context = context;
        this.imagePdfList = feedDataArrayList;
        this.gridImageAdapterCallBack = gridImageAdapterCallBack;
    }

    /**
     * Builds the adapter without a callback, so this form suits only uses that never reach code
     * calling gridImageAdapterCallBack.
     */
    public ImagePdfAdapter(Context context, List<ModelImagePdf> feedDataArrayList) {
        this.context = context;
        this.imagePdfList = feedDataArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 = image item, 1 = pdf item
        if (viewType == MedTalkConstants.ITEM_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
            return new ViewHolderForImage(view);
        } else if (viewType == MedTalkConstants.ITEM_PDF) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_item, parent, false);
            return new ViewHolderForPdf(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The view type decides which cast matches the holder; rows past the list's end are typed
        // as images, so the add tile always arrives as a ViewHolderForImage.
        switch (getItemViewType(position)) {
            case MedTalkConstants.ITEM_IMAGE: {
                final ViewHolderForImage holderForImage = (ViewHolderForImage) holder;
                fillDataInFeedCard(holderForImage, position);
                break;
            }
            case MedTalkConstants.ITEM_PDF: {
                final ViewHolderForPdf viewHolderForPdf = (ViewHolderForPdf) holder;
                viewHolderForPdf.fileName.setText(imagePdfList.get(position).getFileName());
                viewHolderForPdf.iconRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the index captured at bind time; notifyDataSetChanged
                        // rebinds every row, so the remaining rows get listeners with their new
                        // indices.
                        imagePdfList.remove(position);
                        notifyDataSetChanged();
                        showHideImagePickingOptions();
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list whose first item is a PDF shows exactly its items. Image lists get one extra slot
        // for the add tile, capped at four rows: 2 images give 3 rows, 3 give 4, and 4 give 4 with
        // no add tile. An empty list shows nothing.
        if (imagePdfList.size() > 0 && imagePdfList.get(0).getItemType() == MedTalkConstants.ITEM_PDF) {
            return imagePdfList.size();
        } else if ((imagePdfList.size() + 1) > 4) {
            return 4;
        } else if (imagePdfList.size() > 0) {
            return (imagePdfList.size() + 1);
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past the list size can only be the trailing add tile.
        if (position < imagePdfList.size()) {
            return imagePdfList.get(position).getItemType();
        } else {
            return MedTalkConstants.ITEM_IMAGE;
        }
    }

    /**
     * Call after appending an image, so image picking is hidden from four items on and PDF picking
     * is hidden once anything is present.
     */
    public void onImageAdded() {
        showHideImagePickingOptions();
    }

    /**
     * A PDF hides both pickers, whatever the count.
     */
    public void onPdfAdded() {
        gridImageAdapterCallBack.hideImageOption(true);
        gridImageAdapterCallBack.hidePdfOption(true);
    }

    private void showHideImagePickingOptions() {
        // Image picking stays offered under four items; PDF picking is offered only while the list
        // is empty.
        if (imagePdfList.size() < 4) {
            gridImageAdapterCallBack.hideImageOption(false);
        } else {
            gridImageAdapterCallBack.hideImageOption(true);
        }

        if (imagePdfList.size() < 1) {
            gridImageAdapterCallBack.hidePdfOption(false);
        } else {
            gridImageAdapterCallBack.hidePdfOption(true);
        }
    }

    private void fillDataInFeedCard(final ViewHolderForImage viewHolderForGridImage, final int position) {
        // The index equal to the list size is the add tile; getItemCount creates it only when
        // fewer than four images exist.
        if (position == imagePdfList.size()) {
            if (imagePdfList.size() < 4) {
                viewHolderForGridImage.gridImage.setImageResource(R.drawable.ic_add_circle_black_24dp);
                viewHolderForGridImage.closeGridImage.setVisibility(View.GONE);
                viewHolderForGridImage.gridImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridImageAdapterCallBack.onOpenImageGallery();
                    }
                });
            }
        } else {
            // Decodes the image downsampled by the factor AnAUtils computes for this uri, then
            // passes it through AnAUtils.getRotatedBitmap; the finally block closes the stream
            // even if decoding throws.
            Uri uri = imagePdfList.get(position).getUri();
            try {
                sampleSize = AnAUtils.calculateBitmapSampleSize(context, uri);
                InputStream in = context.getContentResolver().openInputStream(uri);
                Bitmap bitmap;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    bitmap = AnAUtils.getRotatedBitmap(bitmap, uri);
                } finally {
                    in.close();
                }
                viewHolderForGridImage.gridImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                viewHolderForGridImage.gridImage.setImageDrawable(null);
            }
            // A tile whose image failed to load can still be removed.
            viewHolderForGridImage.closeGridImage.setVisibility(View.VISIBLE);
            // Clears the gallery listener that a recycled add-tile holder may still carry.
            viewHolderForGridImage.gridImage.setOnClickListener(null);
            viewHolderForGridImage.closeGridImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imagePdfList.remove(position);
                    notifyDataSetChanged();
                    showHideImagePickingOptions();
                }
            });
        }
    }

    /**
     * Holder for a PDF row: the file name plus a remove icon.
     */
    class ViewHolderForPdf extends RecyclerView.ViewHolder {
        public TextView fileName;
        public ImageView iconRemove;

        public ViewHolderForPdf(@NonNull View itemView) {
            super(itemView);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            iconRemove = (ImageView) itemView.findViewById(R.id.iconRemove);
        }
    }

    /**
     * Shared by image tiles and the add tile; the delete icon is hidden for the add tile and shown
     * for real images.
     */
    class ViewHolderForImage extends RecyclerView.ViewHolder {
        public ImageView gridImage;
        public ImageView closeGridImage;

        public ViewHolderForImage(@NonNull View itemView) {
            super(itemView);
            gridImage = (ImageView) itemView.findViewById(R.id.imgGridImage);
            closeGridImage = (ImageView) itemView.findViewById(R.id.imgDeleteFromGird);
        }
    }

    /**
     * Removes the item at position after a 500 ms delay posted on a new View, then refreshes the
     * list without updating the picking options.
     */
    private void removeSmallImage(final int position) {
        View view = new View(context);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePdfList.remove(position);
                notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Implemented by the hosting screen: opens the gallery for the add tile and toggles the image
     * and PDF picking controls, where true means hide.
     */
    public interface ImagePdfAdapterCallBack {
        void onOpenImageGallery();

        void hideImageOption(boolean hide);

        void hidePdfOption(boolean hide);
    }
}
