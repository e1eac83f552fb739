/*
 * Inflates a clickable menu row with an icon and a title, and fills both from XML attributes when
 * they are given.
 */
package com.belnofen.click.root.master.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

public class MenuItemView extends LinearLayout {
    /**
     * Assigned only when attributes are present, so the one-argument constructor leaves it null.
     */
    private TextView titleView;

    public MenuItemView(Context context) {
        super(context);
        init(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_menu_item, this);
        setClickable(true);
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItem);
            CharSequence title = attributes.getString(R.styleable.MenuItem_miTitle);
            this.titleView = (TextView) findViewById(R.id.text);
            // A missing title attribute gives null, which TextView shows as empty text.
            this.titleView.setText(title);
            Drawable leftDrawable = attributes.getDrawable(R.styleable.MenuItem_miTitleIcon);
            ImageView leftIcon = (ImageView) findViewById(R.id.icon);
            // Without an icon attribute, the image view keeps whatever the layout sets.
            if (leftDrawable != null) {
                leftIcon.setImageDrawable(leftDrawable);
            }
            // Recycling hands the array back for reuse, so it must come after both reads.
            attributes.recycle();
        }
    }
}
