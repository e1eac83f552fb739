/*
 * Builds a title bar by inflating a layout into itself, then finding an up button, a title, a
 * search field and a container for action buttons. XML attributes can set the title and the up
 * icon, and without an icon the up button becomes an invisible spacer. Callers add image buttons
 * to the container and may attach text watchers to the search field. Buttons added through the
 * recommend method go in front of those added before them, while the others are appended at the
 * end.
 */
package com.belnofen.click.root.master.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

public class ActionBar extends LinearLayout {
    /**
     * Holds the right-hand buttons, and it may also hold children from the inflated layout, which
     * stay ahead of every added button.
     */
    private LinearLayout actionContainer;
    private Context context;
    private EditText editText;
    public ImageButton leftButton;
    /**
     * Counts buttons made by addRightItem and is never lowered here, so the recommend index is
     * right only while no added button is removed from the container.
     */
    private int rightItemCount;
    public TextView titleView;

    public ActionBar(Context context) {
        super(context);
        init(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.rightItemCount = 0;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(this.context, R.layout.view_action_bar, this);
        this.leftButton = (ImageButton) findViewById(R.id.left);
        this.titleView = (TextView) findViewById(R.id.title);
        this.editText = (EditText) findViewById(R.id.edit_text);
        this.actionContainer = (LinearLayout) findViewById(R.id.action_container);
        if (attrs != null) {
            // The array is recycled at the end of this block and must not be read after that.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBar);
            // A missing attribute yields null.
            String title = a.getString(R.styleable.ActionBar_abTitle);
            if (title != null) {
                this.titleView.setText(title);
            }
            Drawable leftDrawable = a.getDrawable(R.styleable.ActionBar_abUpDrawable);
            if (leftDrawable != null) {
                this.leftButton.setImageDrawable(leftDrawable);
            } else {
                // Without a left icon the button stays as an invisible spacer of margin width
                this.leftButton.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.leftButton.getLayoutParams();
                params.width = (int) getResources().getDimension(R.dimen.activity_left_margin);
                this.leftButton.setLayoutParams(params);
                requestLayout();
            }
            a.recycle();
        }
    }

    /**
     * Creates a full-height, fixed-width button styled by the theme attribute and inserts it at
     * index, where -1 appends. It then raises the counter and returns the button so the caller can
     * keep a reference.
     */
    private ImageButton addRightItem(int resId, View.OnClickListener listener, int index) {
        ImageButton actionButton = new ImageButton(this.context, null, R.attr.actionbarRightItemStyle);
        // Each button takes the bar's full height at a fixed width.
        actionButton.setLayoutParams(new ViewGroup.LayoutParams((int) this.context.getResources().getDimension(R.dimen.actionbar_right_button_width), ViewGroup.LayoutParams.MATCH_PARENT));
        actionButton.setImageResource(resId);
        actionButton.setScaleType(ImageView.ScaleType.CENTER);
        // Every added button gets this same content description.
        actionButton.setContentDescription(this.context.getString(R.string.common_hint));
        actionButton.setOnClickListener(listener);
        this.actionContainer.addView(actionButton, index);
        requestLayout();
        this.rightItemCount++;
        return actionButton;
    }

    public final ImageButton addRightItemAt(int imgId, View.OnClickListener listener) {
        return addRightItem(imgId, listener, -1);
    }

    public final ImageButton addRecommendItem(View.OnClickListener listener) {
        // The index is the container's child count minus the added buttons, which lands just past
        // any layout children. With no layout children and two buttons added, 2 - 2 = 0, so the
        // recommend button goes first. It also raises the count, so a later recommend call again
        // uses index 0.
        return addRightItem(R.drawable.ic_action_recommend, listener, this.actionContainer.getChildCount() - this.rightItemCount);
    }

    public final void addSearchWatcher(TextWatcher watcher) {
        this.editText.addTextChangedListener(watcher);
    }
}
