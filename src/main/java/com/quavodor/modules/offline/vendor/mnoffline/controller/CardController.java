/*
 * Reads the card descriptor course.md from the data folder found by BaseController and exposes its
 * course, card, subject, package and optional language fields, plus whether that folder is
 * writable. With no descriptor, cardExists is false and the field defaults remain.
 */
package com.quavodor.modules.offline.vendor.mnoffline.controller;

import android.content.Context;

import com.quavodor.modules.offline.vendor.mnoffline.util.Aloha;

import java.io.File;

public class CardController extends BaseController {
    private int courseId, packageId, cardNumber;
    /**
     * "*" and language 0 remain when no card descriptor exists.
     */
    private String subject = "*";
    private boolean writable;
    private boolean cardExists;
    private int language = 0;

    public CardController(Context context) {
        this(context, true);
    }

    public CardController(Context context, boolean connectToDb) {
        super(context, connectToDb);
        // BaseController does not store this flag, so it is saved here.
        this.connectToDb = connectToDb;
        // With DATA_PATH empty this checks "/course.md" at the filesystem root.
        if (new File(DATA_PATH + "/course.md").exists()) {
            Aloha aloha = new Aloha();
            byte[] data = aloha.readFile(DATA_PATH + "/course.md");
            // Example: "12-3-math-7-1" gives courseId 12, cardNumber 3, subject math, packageId 7
            // and language 1. Fewer than four parts or a non-numeric field makes the constructor
            // throw, and a subject containing '-' shifts the later fields.
            String[] fileData = new String(data).split("-");//courseId, cardNumber, subject, packageId[, language]
            courseId = Integer.parseInt(fileData[0]);
            cardNumber = Integer.parseInt(fileData[1]);
            subject = fileData[2];
            packageId = Integer.parseInt(fileData[3]);
            cardExists = true;
            if (fileData.length >= 5)
                language = Integer.parseInt(fileData[4]);
            // Writability is checked once here and can be changed later through setWritable.
            if ((new File(DATA_PATH)).canWrite()) {
                writable = true;
            } else {
                writable = false;
            }
        } else {
            cardExists = false;
        }
    }


    public int getCourseId() {
        return courseId;
    }

    public int getCardNumber() {
        return cardNumber;
    }

    public String getSubject() {
        return subject;
    }

    public int getPackageId() {
        return packageId;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isCardExists() {
        return cardExists;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
