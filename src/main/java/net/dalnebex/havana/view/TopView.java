/*
 * A horizontal bar, filled with the primary color, that inflates its own layout holding a title
 * text and a back control. Both constructors run init, which must inflate before looking up the
 * two children and must find the back control before installing its click action; setTitle and
 * setBackBtnAction then act on those cached children.
 */
package net.dalnebex.havana.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalnebex.adplus.celengan.R;

/**
 * The app's title bar: a back button and a title. Without an action of its own, back finishes the
 * host activity.
 */
public class TopView extends LinearLayout {

    private TextView titleView;
    private View backButton;

    public TopView(Context context) {
        super(context);
        init(context);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.colorPrimary);
        inflate(context, R.layout.view_top_base, this);
        titleView = (TextView) findViewById(R.id.top_view_title);
        backButton = findViewById(R.id.top_view_back);
        // Runs last because it needs backButton from the lookup above.
        setBackBtnAction(null);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackBtnAction(View.OnClickListener action) {
        // Null, here or from a later caller, restores the default; a given listener replaces the
        // previous one, since a view keeps a single click listener.
        if (action == null) {
            action = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the view sits in a context that is not an Activity, such as an
                    // application context, the click does nothing.
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            };
        }
        backButton.setOnClickListener(action);
    }
}
