/*
 * Shows up to four picked images in a grid, each with a delete icon, followed by an add cell that
 * asks the host to open the gallery while fewer than four are held. The host passes in a list of
 * content URIs, and the adapter reads and changes that list directly. addImageUri checks a new
 * image's size before appending it, and each delete tap removes an entry. After either change the
 * whole grid is refreshed, and hideImagePickingOptions tells the host whether picking should be
 * hidden. Each image is decoded from the content resolver during binding, on the main thread,
 * downsampled by AnAUtils.
 */
package com.quavodor.modules.school_talk.controller.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.ana.utils.AnAUtils;

import java.io.InputStream;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is the host's own list, so additions and removals here are visible to whoever holds it,
     * and getGridImagePaths returns this same instance.
     */
    private List<Uri> gridImagePaths;
    /**
     * Set only by the three-argument constructor; the add cell, addImageUri and delete taps all
     * call it.
     */
    private GridImageAdapterCallBack gridImageAdapterCallBack;
    /**
     * Holds the last value from AnAUtils.calculateBitmapSampleSize; it is overwritten on every add
     * and bind, so it carries no per-image state.
     */
    private int sampleSize;

    public GridImageAdapter(Context context, List<Uri> gridImagePaths, GridImageAdapterCallBack gridImageAdapterCallBack) {
        this.context = context;
        this.gridImagePaths = gridImagePaths;
        this.gridImageAdapterCallBack = gridImageAdapterCallBack;
    }

    public GridImageAdapter(Context context, List<Uri> gridImagePaths) {
        this.context = context;
        this.gridImagePaths = gridImagePaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e_staggered_grid_item, parent, false);
        return new ViewHolderForGridImage(view);
    }

    /**
     * @param viewHolder
     * @param position   called when the View is recycled and new data is requested.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        fillDataInFeedCard((ViewHolderForGridImage) viewHolder, position);
    }

    /**
     * One cell per image plus the add cell, capped at four: 2 images give 3 cells, 3 give 4, and 4
     * or more give 4 with no room for the add cell. An empty list gives no cells, so the add cell
     * appears only once at least one image exists.
     */
    @Override
    public int getItemCount() {
        if (gridImagePaths.size() + 1 > 4)
            return 4;
        else if (gridImagePaths.size() > 0)
            return gridImagePaths.size() + 1;
        return 0;
    }

    /**
     * Decodes only the bounds of the image behind uri and appends it when either side exceeds 300
     * pixels: 1200x200 is accepted, while 300x300 is rejected with a toast. The toast needs
     * context to be a BaseActivity. Any failure to open or read the stream is printed, and the
     * image is not added.
     */
    public void addImageUri(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            sampleSize = AnAUtils.calculateBitmapSampleSize(context, uri);
            o.inJustDecodeBounds = true;
            // Only the bounds are decoded, so outWidth and outHeight are the source size and no
            // pixels are allocated.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
            if (o.outHeight > 300 || o.outWidth > 300) {    // reject the image only when both sides are 300 pixels or less
                gridImagePaths.add(uri);
                notifyDataSetChanged();
            } else {
                ((BaseActivity) context).showLongToast("Image should be of minimum 300 pixel width and height");
            }
            // Runs after both outcomes, so the host's picking options match the current count
            // either way.
            showHideImagePickingOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false while fewer than four images are held and true from four on.
     */
    private void showHideImagePickingOptions() {
        if (gridImagePaths.size() < 4) { // image picking is hidden once four images are added
            gridImageAdapterCallBack.hideImagePickingOptions(false);
        } else {
            gridImageAdapterCallBack.hideImagePickingOptions(true);
        }
    }

    public List<Uri> getGridImagePaths() {
        return gridImagePaths;
    }

    class ViewHolderForGridImage extends RecyclerView.ViewHolder {
        public ImageView gridImage, closeGridImage;

        public ViewHolderForGridImage(View itemView) {
            super(itemView);
            gridImage = (ImageView) itemView.findViewById(R.id.imgGridImage);
            closeGridImage = (ImageView) itemView.findViewById(R.id.imgDeleteFromGird);
        }
    }


    /**
     * Position equal to the image count is the trailing add cell, and any lower position is an
     * image cell. Because getItemCount caps the grid at four cells, the add cell is only reached
     * with fewer than four images, and the inner check repeats that bound.
     */
    private void fillDataInFeedCard(final ViewHolderForGridImage viewHolderForGridImage, final int position) {
        if (position == gridImagePaths.size()) {    // to determine last icon is to add or to remove the image
            if (gridImagePaths.size() < 4) {
                viewHolderForGridImage.gridImage.setImageResource(R.drawable.ic_add_circle_black_24dp);
                // The close icon and the click listeners are set on every bind because
                // RecyclerView reuses holders between add cells and image cells.
                viewHolderForGridImage.closeGridImage.setVisibility(View.GONE);
                viewHolderForGridImage.gridImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gridImageAdapterCallBack.onOpenImageGallery();
                    }
                });
            }
        } else {
            Uri imageUri = gridImagePaths.get(position);
            try {
                // Decoding with inSampleSize n yields 1/n of each side: n = 4 turns a 4000x3000
                // photo into 1000x750 before rotation.
                sampleSize = AnAUtils.calculateBitmapSampleSize(context, imageUri);
                InputStream in = context.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap;
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeStream(in, null, o);
                    bitmap = AnAUtils.getRotatedBitmap(bitmap, imageUri); // set image orientation to align
                } finally {
                    // Closes the stream even when decoding or rotation throws.
                    in.close();
                }
                viewHolderForGridImage.gridImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                // Clears the view so a recycled holder doesn't keep showing the previous cell's
                // image.
                viewHolderForGridImage.gridImage.setImageDrawable(null);
            }
            // A cell whose image failed to load can still be removed.
            viewHolderForGridImage.closeGridImage.setVisibility(View.VISIBLE);
            // Drops the add-cell listener that a recycled holder may still carry.
            viewHolderForGridImage.gridImage.setOnClickListener(null);
            viewHolderForGridImage.closeGridImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the index captured at bind. notifyDataSetChanged rebinds every
                    // cell, so the remaining delete icons capture their shifted indices, and
                    // removing one of four images brings the add cell back.
                    gridImagePaths.remove(position);
                    notifyDataSetChanged();
                    showHideImagePickingOptions();
                }
            });
        }
    }

    /**
     * remove small images
     *
     * @param position get the specific index
     */
    private void removeSmallImage(final int position) {
        new View(context).postDelayed(new Runnable() {
            public void run() {
                gridImagePaths.remove(position);
                notifyDataSetChanged();
            }
        }, 500);
    }

    /**
     * Implemented by the host: the add cell calls onOpenImageGallery, and hideImagePickingOptions
     * receives true once four images are held and false below that.
     */
    public interface GridImageAdapterCallBack {
        void onOpenImageGallery();

        void hideImagePickingOptions(boolean isHide);
    }


}
