package com.obnevio.gallery.bean;

import java.util.ArrayList;

/**
 * What the picker hands to its preview screen (a sticky bus event) and gets back from it: the
 * files to page through, the checked ones, the page to start on and the selection limit.
 * A new one holds empty lists, so a preview opened before any data arrives shows nothing.
 */
public class PreviewFile {

    private ArrayList<AlbumFile> allFiles = new ArrayList<>();
    private ArrayList<AlbumFile> checkedFiles = new ArrayList<>();
    private int position;
    private int maxCount;

    public ArrayList<AlbumFile> getAllFiles() {
        return allFiles;
    }

    public void setAllFiles(ArrayList<AlbumFile> allFiles) {
        this.allFiles = allFiles;
    }

    public ArrayList<AlbumFile> getCheckedFiles() {
        return checkedFiles;
    }

    public void setCheckedFiles(ArrayList<AlbumFile> checkedFiles) {
        this.checkedFiles = checkedFiles;
    }

    /**
     * The page shown, an index into getAllFiles().
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
