/*
 * Holds one title string, set at construction and read directly through the package-private field.
 */
package com.free.zik.sayd_faqed;

/**
 * The data of one row of the track list: its title.
 */
public class ListViewAdapter {

    String title;

    public ListViewAdapter(String title) {
        this.title = title;
    }
}
