/*
 * Builds a ViewPager with an adapter from getNewAdapter and ties a SlidingTabLayout to it. Pages
 * live in the child fragment manager, so they belong to this fragment and not to the screen.
 * recreateView swaps in a fresh adapter after the view exists.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.view.SlidingTabLayout;

/**
 * Pages under tabs: a ViewPager with its adapter and a SlidingTabLayout above it.
 */
public abstract class GTPagerFragment extends Fragment {
    private ViewPager pager;
    private SlidingTabLayout tabs;

    public abstract GTPagerAdapter getNewAdapter(FragmentManager manager);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pager_fragment, container, false);
        pager = root.findViewById(R.id.pager);
        tabs = root.findViewById(R.id.tabs);
        // Customised before setViewPager, so the tabs are built with the custom look from the
        // start.
        customizeSlidingTabLayout(tabs);
        // Pages are children of this fragment, so they are saved and destroyed along with it.
        pager.setAdapter(getNewAdapter(getChildFragmentManager()));
        tabs.setViewPager(pager);
        return root;
    }

    public void customizeSlidingTabLayout(SlidingTabLayout layout) {
    }

    /**
     * Builds the pages again (after a setting of the pager changed); nothing before the view is.
     */
    public void recreateView() {
        if (pager != null) {
            // pager and tabs are set together in onCreateView, so tabs is not null here.
            pager.setAdapter(getNewAdapter(getChildFragmentManager()));
            tabs.setViewPager(pager);
        }
    }

    public ViewPager getPager() {
        return pager;
    }
}
