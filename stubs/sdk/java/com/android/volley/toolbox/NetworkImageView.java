// Replacement for Volley's NetworkImageView (served Volley 1.2.1). The app was built on a Volley
// whose NetworkImageView also reports load success and failure through a ResponseObserver
// (application/fcm_push/FullScreenCallActivity); the served one has no such observer. This class
// shadows the served one (the app's classes come first on the class path). Written from the app's
// calls: setImageUrl, setDefaultImageResId, setErrorImageResId, setResponseObserver.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    /**
     * Told once per load whether the image arrived or failed.
     */
    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private String url;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;
    private ResponseObserver responseObserver;
    /**
     * True from setImageUrl until the load has started (or the empty url was applied), so a
     * picture the app sets by hand is never replaced by a later layout.
     */
    private boolean loadPending;
    private boolean imageArrived;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the image at url through imageLoader; an empty url shows the default image. The load
     * waits for the first layout when the view has no size yet.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        this.loadPending = true;
        loadImage(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        this.errorImageId = errorImage;
    }

    public void setResponseObserver(ResponseObserver observer) {
        this.responseObserver = observer;
    }

    private void loadImage(final boolean inLayoutPass) {
        if (!loadPending) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean wrapWidth = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without a size and without wrap_content the target size is unknown: wait for layout.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        loadPending = false;
        cancelLoad();
        showDefaultImage();
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            return;
        }
        imageArrived = false;

        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        final String requestedUrl = url;
        imageContainer = imageLoader.get(requestedUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // An immediate answer during layout is applied after it, not inside it.
                if (isImmediate && inLayoutPass) {
                    post(() -> onResponse(response, false));
                    return;
                }
                if (!requestedUrl.equals(url)) {
                    return;
                }
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    imageArrived = true;
                    setImageBitmap(bitmap);
                    if (responseObserver != null) {
                        responseObserver.onSuccess();
                    }
                } else {
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!requestedUrl.equals(url)) {
                    return;
                }
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
                if (responseObserver != null) {
                    responseObserver.onError();
                }
            }
        }, maxWidth, maxHeight, getScaleType());
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    private void cancelLoad() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImage(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A load still on its way is started again at the next layout.
        if (imageContainer != null && !imageArrived) {
            loadPending = true;
        }
        cancelLoad();
        super.onDetachedFromWindow();
    }
}
