package com.dalnotix.miaoyi.ui.i.health;

/**
 * One image of the sticky grid: the header (date) it is shown under, its image path and the
 * section number the caller gives it.
 */
public class GridItem {
    private String header;
    private String path;
    private int section;

    public GridItem(String header, String path) {
        this.header = header;
        this.path = path;
    }

    public String getHeader() {
        return header;
    }

    public String getPath() {
        return path;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
