package com.quavodor.application.utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipFilesUtils
{
    private static final int BUFFER_SIZE = 4096;

    /**
     * Each static helper builds a throwaway instance, so calls share no state.
     */
    public static void extractZipFiles(String zipFilePath, String destDirectory) throws IOException
    {
        UnzipFilesUtils unzipFilesUtils = new UnzipFilesUtils();
        unzipFilesUtils.unzip(zipFilePath, destDirectory);
    }
    
    public static ArrayList<String> extractZipFilesAndGetList(String zipFilePath, String destDirectory) throws IOException
    {
        UnzipFilesUtils unzipFilesUtils = new UnzipFilesUtils();
        return unzipFilesUtils.unzip(zipFilePath, destDirectory);
    }


    public ArrayList<String> unzip(String zipFilePath, String destDirectory) throws IOException
    {
    	ArrayList<String> list = new ArrayList<String>();
    	File destDir = new File(destDirectory);
        if (!destDir.exists())
        {
            // mkdir creates only the last path level, so a destination with missing parent folders
            // is not created.
            destDir.mkdir();
        }
        // The trailing separator stops a sibling such as "/out2" from passing a prefix check
        // against "/out".
        String destCanonicalPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null)
        {
            // The raw entry name is joined to destDirectory, so the canonical-path check below
            // decides whether the entry stays inside it.
            String filePath = destDirectory + File.separator + entry.getName();
            // skip entries that would be written outside the destination directory
            if (!new File(filePath).getCanonicalPath().startsWith(destCanonicalPath))
            {
                // A skipped entry still has to be closed so the stream moves past its data to the
                // next header.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
                continue;
            }
            if (!entry.isDirectory())
            {
                // if the entry is a file, extracts it
                extractFile(zipIn, filePath);
                // Only file entries are listed, in archive order, as joined paths rather than
                // canonical ones.
                list.add(filePath);
            }
            else
            {
                // if the entry is a directory, make the directory
                File dir = new File(filePath);
                dir.mkdir();
            }
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        zipIn.close();
        return list;
    }

    /**
     * Extracts a zip entry (file entry)
     */
    private void extractFile(ZipInputStream zipIn, String filePath)
    {
        try
        {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            // Here -1 marks the end of the current entry, not of the archive, so only this entry's
            // bytes are copied.
            while ((read = zipIn.read(bytesIn)) != -1)
            {
                bos.write(bytesIn, 0, read);
            }
            bos.close();
        }
        catch (Exception ex)
        {
        }
    }
}
