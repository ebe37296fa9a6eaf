/*
 * Supplies three leaderboard pages: all-time, monthly and daily. Their titles are read once from
 * resources when the class loads. The page count comes from the titles array. createItem builds
 * the matching fragment, with no filter for the all-time page and a filter string for the other
 * two.
 */
package com.zalvavik.whitelabel.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.ui.LeaderboardFragment;

public class LeaderboardPagerAdapter extends GTPagerAdapter {
    /**
     * The order here must match the positions in createItem: 0 is all-time, 1 is monthly and 2 is
     * daily.
     */
    private static final String[] TITLES = {
            App.getContext().getString(R.string.title_leaderboard_all_time),
            App.getContext().getString(R.string.title_leaderboard_monthly),
            App.getContext().getString(R.string.title_leaderboard_daily)
    };


    public LeaderboardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createItem(int position) {
        switch (position) {
            case 0:
                return new LeaderboardFragment();
            case 1:
                return new LeaderboardFragment().withFilter("monthly");
            case 2:
                return new LeaderboardFragment().withFilter("daily");
            default:
                break;
        }
        // Positions outside 0 to 2 yield null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions at or past the count get no title.
        return (position < getCount()) ? TITLES[position] : null;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
