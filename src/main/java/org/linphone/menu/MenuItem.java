/*
 * Holds a side-menu entry's label and icon resource; toString returns the label, so list adapters
 * show it as the row text.
 */
package org.linphone.menu;

/** One side-menu entry; the menu routes clicks by its name (toString). */
public class MenuItem {
    public final String name;
    public final int iconRes;

    public MenuItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        return name;
    }
}
