/*
 * Holds one menu entry: a normal and a selected icon resource id, a display name, and a selection
 * flag that callers toggle with setSelected.
 */
package com.torlarex.Man.Hair.Mustache.Style.model;

public class MenuModel {
    public int menuIcon;
    /**
     * No getter exists for this field, so callers read it directly.
     */
    public int menuIconSelected;
    public String menuName;
    public boolean isSelected = false;

    public MenuModel(int menuIcon, int menuIconSelected, String menuName, boolean isSelected) {
        this.menuIcon = menuIcon;
        this.menuIconSelected = menuIconSelected;
        this.menuName = menuName;
        this.isSelected = isSelected;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getMenuName() {
        return menuName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "MenuModel{" +
                "menuIcon=" + menuIcon +
                ", menuName='" + menuName + '\'' +
                ", isSelected=" + isSelected +
                ", menuIconSelected=" + menuIconSelected +
                '}';
    }
}
