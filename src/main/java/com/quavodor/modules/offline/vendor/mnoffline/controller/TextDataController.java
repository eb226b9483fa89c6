package com.quavodor.modules.offline.vendor.mnoffline.controller;

import android.content.Context;

import com.quavodor.modules.offline.services.OfflineService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, as plain text in the internal data folder, the ids of the activated packages in the order
 * they were activated. Line n belongs to the n-th 16-character slot of the stored key string, so
 * getPos gives the slot of a package's key.
 */
public class TextDataController extends BaseController {

    private static final String PACKAGES_FILE = "packages";

    public TextDataController(Context context) {
        super(context, false);
    }

    /**
     * Appends the package, as its key is appended to the key string right after. With no key
     * stored yet (first activation on this device, or after an unbind) the list starts over, so
     * positions and key slots stay in step.
     */
    public void savePackage(int packageId) {
        List<Integer> packages = readPackages();
        if (new OfflineService(context).getKey().length() == 0) {
            packages.clear();
        }
        packages.add(packageId);

        StringBuilder text = new StringBuilder();
        for (Integer id : packages) {
            text.append(id).append('\n');
        }
        try {
            FileOutputStream out = new FileOutputStream(getPackagesFile());
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1-based position of the package's latest activation, 0 when it was never activated here.
     */
    public int getPos(int packageId) {
        List<Integer> packages = readPackages();
        for (int i = packages.size() - 1; i >= 0; i--) {
            if (packages.get(i) == packageId) {
                return i + 1;
            }
        }
        return 0;
    }

    private File getPackagesFile() {
        return new File(INTERNAL_DATA_PATH + "/" + PACKAGES_FILE);
    }

    /**
     * Lines that are not numbers are skipped; a missing file gives an empty list.
     */
    private List<Integer> readPackages() {
        List<Integer> packages = new ArrayList<>();
        File file = getPackagesFile();
        if (!file.exists()) {
            return packages;
        }
        byte[] data = aloha.readFile(file.getAbsolutePath());
        if (data == null) {
            return packages;
        }
        for (String line : new String(data).split("\n")) {
            try {
                packages.add(Integer.parseInt(line.trim()));
            } catch (NumberFormatException e) {
                // blank or foreign line
            }
        }
        return packages;
    }
}
