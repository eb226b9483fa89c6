// Replacement for material-dialogs' MaterialDialog (served core 0.9.6.0). The served class is built
// on support-library 27 classes (android.support.v7 RecyclerView and others) that are not on the
// class path, so it cannot be created; the app only uses it as the dialog handed to
// SingleButtonCallback by the MaterialStyledDialog stand-in. This plain AppCompat AlertDialog takes
// its place; the served DialogAction is used as is. Written from the callers.
package com.afollestad.materialdialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AlertDialog {

    public MaterialDialog(Context context) {
        super(context);
    }

    /**
     * Called with the dialog and the button that was pressed.
     */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }
}
