package com.quavodor.modules.app_init_auth.model.data;

import android.graphics.Bitmap;

/**
 * Callback interface that receives a loaded Bitmap through onLoaded.
 */
public interface ImageLoadResponse{

    void onLoaded(Bitmap btm);
}
