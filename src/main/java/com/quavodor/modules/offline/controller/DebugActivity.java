package com.quavodor.modules.offline.controller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavodor.R;
import com.quavodor.modules.offline.vendor.mnoffline.controller.BaseController;

import java.io.File;
import java.io.IOException;

public class DebugActivity extends AppCompatActivity
{
    /*
    -- This activity is intended to use only for debugging as it provides ability to replace SD card DB with
    another database
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // The replacement runs every time this screen opens, with no confirmation step.
        restore_db();
    }
    public void restore_db()
    {
        String oldDBPath = getFilesDir().getAbsolutePath() + "/data/";

        // The database and its journal are both removed, so no leftover journal is applied to the
        // copied file.
        File source = new File(oldDBPath + "addb_20210803212804");
        if (!source.isFile() || !source.canRead()) {
            return;
        }
        File oldDatabase = new File(oldDBPath + "addb");
        // The delete result is ignored, so a file that is already missing does not stop the copy.
        oldDatabase.delete();
        File oldJournal = new File(oldDBPath + "addb-journal");
        oldJournal.delete();

        try {
            // The source is a fixed snapshot name. If it is absent or unreadable, the live database
            // is left untouched.
            new BaseController(this).copyFile(source, new File(oldDBPath + "addb"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
