package com.branetix.sudic.ui.menu;

/**
 * One entry of a popup menu: the text shown and the id handed back when it is picked.
 */
public class OptionMenu {
    private String title_;
    private int id_;

    public OptionMenu(String title, int id) {
        title_ = title;
        id_ = id;
    }

    public String getTitle() {
        return title_;
    }

    public int getId() {
        return id_;
    }
}
