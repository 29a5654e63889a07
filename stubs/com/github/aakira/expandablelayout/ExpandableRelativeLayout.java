// Stand-in for the expandable-layout library's ExpandableRelativeLayout: a RelativeLayout that
// shows (expanded) or hides (collapsed) itself, without animation. It starts collapsed unless the
// layout sets app:ael_expanded="true".
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpanded(attrs != null && attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto", "ael_expanded", false));
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    public void collapse() {
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
