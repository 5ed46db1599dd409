/*
 * Holds a button's name, click and image strings; isDefault is true only when all three equal
 * "default".
 */
package com.torvivio.agricultural.model;

public class ButtonClick {
    public String name;
    public String click;
    public String image;

    public boolean isDefault() {
        return name.equals("default") && click.equals("default") && image.equals("default");
    }
}
