/*
 * Shows a screen with a title, a body text and a hint, each taken from a string resource id, plus
 * an area handled by an ad helper. Callers must call setTexts before the view is created, because
 * onCreateView hands the three ids straight to setText. The left action-bar button toggles the
 * side menu when the host is MainActivity; any other host is closed with a slide-out animation.
 * The helper is attached to each inflated root and destroyed with the fragment, and isReady
 * reports its state.
 */
package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ad.AdManager;
import com.belnofen.click.root.master.ad.BaseAdActivity;
import com.belnofen.click.root.master.ui.activity.MainActivity;
import com.belnofen.click.root.master.ui.widget.ActionBar;

public class HintFragment extends LazyFragment {

    private final static String TAG = HintFragment.class.getSimpleName();

    /**
     * Created once per fragment instance, so a rebuilt view attaches the same helper again; it is
     * released only in onDestroy.
     */
    private BaseAdActivity helper = new AdManager();

    private Context context;

    /**
     * Resource ids, 0 until setTexts runs; they must hold real ids by the time onCreateView calls
     * setText.
     */
    private int titleRes;
    private int contentRes;
    private int hintRes;

    public final void setTexts(int titleRes, int contentRes, int hintRes) {
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.hintRes = hintRes;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept instead of the activity, so the field is not tied to the
        // activity's lifetime.
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        helper.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hint, container, false);

        ActionBar bar = (ActionBar) root.findViewById(R.id.action_bar);
        bar.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.getSideMenu().toggle();
                    } else {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                }
            }
        });
        bar.titleView.setText(titleRes);

        TextView t = (TextView) root.findViewById(R.id.content);
        t.setText(contentRes);

        t = (TextView) root.findViewById(R.id.hint);
        t.setText(hintRes);

        helper.attach(this, root);

        // Set only once the view is fully filled in; if the fragment was marked visible before its
        // view existed, that call is replayed now.
        loaded = true;
        if (visible) {
            markVisible();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that visibility calls made after the view is gone see no view to update.
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public final void markVisible() {
        super.markVisible();
        if (loaded) {
        }
    }

    @Override
    public final void markHidden() {
        super.markHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final boolean isReady() {
        // Readiness comes entirely from the ad helper.
        return helper.isReady();
    }
}
