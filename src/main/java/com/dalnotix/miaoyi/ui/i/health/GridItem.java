package com.dalnotix.miaoyi.ui.i.health;

/**
 * One image of the sticky grid. The screens pass the date as path and number the sections by
 * getPath(), so items of one date share a section (and a header); image is the thumbnail address.
 */
public class GridItem {
    private String path;
    private String image;
    private int section;

    public GridItem(String path, String image) {
        this.path = path;
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public String getImage() {
        return image;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
