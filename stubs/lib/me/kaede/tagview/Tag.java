// Stand-in for android-tagview's Tag (with the selection flag of the build the app used): the
// text and look of one tag. Sizes: text in sp, corner radius in px.
package me.kaede.tagview;

import android.graphics.Color;

public class Tag {

    public int id;
    public String text;
    public int tagTextColor = Color.WHITE;
    public float tagTextSize = 14f;
    public int layoutColor = Color.GRAY;
    public int layoutColorPress = Color.DKGRAY;
    public boolean isDeletable;
    public float radius;
    public boolean isSelected;

    public Tag(String text) {
        this.text = text;
    }
}
