// Stand-in for android-tagview's OnTagClickListener: a tag and its position were tapped.
package me.kaede.tagview;

public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
