package com.obnevio.gallery.bean;

import java.util.ArrayList;

/**
 * One folder of the picker: its name, its images and whether it is the one shown.
 */
public class AlbumFolder {

    private String name;
    private ArrayList<AlbumFile> files = new ArrayList<>();
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getFiles() {
        return files;
    }

    public void addFile(AlbumFile file) {
        files.add(file);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
