/*
 * Shows a frame-animated loading icon with a line of dots that grows from one to three and repeats
 * while the window is visible. Window visibility changes start or stop both the icon animation and
 * a self-posting handler loop. Hiding removes the pending message, which ends the loop.
 */
package com.belnofen.click.root.master.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.click.root.master.R;

public class LoadingAnimView extends LinearLayout {
    private Context appContext;
    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the view.
     */
    final DotsHandler handler = new DotsHandler();
    private ImageView icon;
    private TextView loadingText;
    private TextView dotsText;

    // Cycles the trailing dots (1 to 3) every 300 ms
    final class DotsHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 counts ticks, and the dot count is one plus arg1 mod 3. Ticks 0, 1, 2
                    // and 3 show one, two, three and then one dot again.
                    int repeat = msg.arg1 % 3;
                    StringBuilder sb = new StringBuilder();
                    sb.append(".");
                    for (int i = 0; i < repeat; i++) {
                        sb.append(".");
                    }
                    LoadingAnimView.this.dotsText.setText(sb);
                    // Each tick posts the next one with arg1 raised by one, so the loop keeps
                    // going until removeMessages cancels it.
                    sendMessageDelayed(obtainMessage(1, msg.arg1 + 1, 0), 300);
                    return;
                default:
                    return;
            }
        }
    }

    public LoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context.getApplicationContext();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(this.appContext, R.layout.view_loading_anim, this);
        this.icon = (ImageView) findViewById(R.id.loading_icon);
        this.loadingText = (TextView) findViewById(R.id.loading_text);
        this.dotsText = (TextView) findViewById(R.id.loading_symbol);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each show restarts the dots from a single dot because arg1 starts at 0.
        if (visibility == View.VISIBLE) {
            ((AnimationDrawable) this.icon.getDrawable()).start();
            this.handler.sendMessage(this.handler.obtainMessage(1, 0, 0));
            return;
        }
        ((AnimationDrawable) this.icon.getDrawable()).stop();
        // Dropping the queued tick stops the loop; without it the dots would keep updating a
        // hidden view.
        this.handler.removeMessages(1);
    }
}
