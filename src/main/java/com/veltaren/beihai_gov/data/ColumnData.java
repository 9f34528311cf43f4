/*
 * Adds fixed and show flags, both false by default, to FgmPagerData. The one-argument constructor
 * also uses the name as the tag, so ColumnData("A") has name and tag "A"; the two-argument form
 * sets them separately.
 */
package com.veltaren.beihai_gov.data;

public class ColumnData extends FgmPagerData implements Cloneable {
    private boolean fixed = false;
    private boolean show = false;

    public ColumnData() {
    }

    public ColumnData(String name) {
        setName(name);
        setTag(name);
    }

    public ColumnData(String name, String tag) {
        setName(name);
        setTag(tag);
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
