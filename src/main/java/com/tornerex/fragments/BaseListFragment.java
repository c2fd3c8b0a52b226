/*
 * ListFragment that inflates its own layout and switches between a progress container and a list
 * container. setListShown and setListShownNoAnimation both go through transitionContent. It tracks
 * the current state in contentShown and ignores calls that would not change it. onCreateView must
 * run first, since it looks up the views the transition uses.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.tornerex.jewelry.R;

/**
 * ListFragment that uses its own content layout
 */
public class BaseListFragment extends ListFragment {

    View progressContainer;
    View listContainer;
    public ListView listView;
    /**
     * Set to true in onCreateView, so the first setListShown(true) does nothing and
     * setListShown(false) brings up the progress container.
     */
    boolean contentShown;

    @Override
    public void setListShown(boolean shown) {
        transitionContent(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        transitionContent(shown, false);
    }

    public void transitionContent(boolean shown, boolean animate) {
        // Skipping an unchanged state avoids replaying the fade animations and needless visibility
        // changes.
        if (contentShown != shown) {
            contentShown = shown;

            if (shown) {
                // With animation, the two containers cross-fade; the visibility change below
                // applies either way.
                if (animate) {
                    progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_out));
                    listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                }

                progressContainer.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                    listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_out));
                }

                progressContainer.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the list's space in the layout while progress
                // is shown.
                listContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_content, container, false);
        View internalEmptyView = rootView.findViewById(R.id.internalEmpty);
        // id that ListFragment uses internally for its empty view
        internalEmptyView.setId(16711681);

        // The list uses android.R.id.list, the id ListFragment looks up for its list view.
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listContainer = rootView.findViewById(R.id.listContainer);
        progressContainer = rootView.findViewById(R.id.progressContainer);

        contentShown = true;

        return rootView;
    }
}
