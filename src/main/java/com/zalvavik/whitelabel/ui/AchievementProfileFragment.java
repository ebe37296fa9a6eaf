/*
 * Screen showing one reward's profile: name, badge image, description and unlock text. `getData`
 * asks the API for the reward identified by `detailParent`. `displayData` later reads the result
 * from the `MultiMap`, taking its keys from the `fields` sequence. The order of keys read in
 * `displayData` must match the order of the projection array returned by `getDataProjectionArray`.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

public class AchievementProfileFragment extends GTDataFragment
{
    private int badgeLoadingResId;
    private int badgeLockedResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.reward_profile_fragment, container, false);
    }

    @Override
    protected String[] getDataProjectionArray()
    {
        // The order of names in this array fixes the order in which `displayData` pulls keys with
        // `fields.getNext()`.
        return this.getStringArray(R.array.projection_get_reward_profile);
    }
    
    @Override
    protected String getAnalyticsScreenName()
    {
        return this.getString(R.string.analytics_key_view_achievement_profile);
    }
    
    @Override
    protected boolean getData()
    {
        // A request goes out only when the base class allows loading. A missing object id is
        // reported through `handleException` instead of a request, and `canLoad` is still
        // returned.
        boolean canLoad = super.getData();

        if (canLoad)
        {
            if (this.detailParent.getObjectId() != null)
            {
                this.api.getReward(this.detailParent.getObjectId());
            }
            else
            {
                this.handleException(new APIException(
                        this.getClass() + ": Reward ID not supplied"));
            }
        }

        return canLoad;
    }

    @Override
    public void displayData(MultiMap data)
    {
        super.displayData(data);

        // Each `getNext()` call consumes the next projection key in sequence. The first key is
        // skipped, then six are read in this fixed order. Adding a field to the projection without
        // a matching call here shifts every later key. For example, the name would receive the
        // icon's key.
        fields.getNext(); // Reward ID unused
        
        String nameKey = fields.getNext(); // Reward name
        String iconKey = fields.getNext(); // Reward icon
        String descKey = fields.getNext(); // Reward description
        String unlockedDescKey = fields.getNext(); // Reward unlocked description
        String unlockedByKey = fields.getNext(); // Reward unlocked by text
        String unlockedKey = fields.getNext(); // Reward unlocked flag

        View container = this.getView();
        // The keys are consumed before this check. The method returns quietly when the fragment
        // has no view, such as when data arrives after the view is gone.
        if (container == null)
        {
            return;
        }
        
        badgeLoadingResId = R.drawable.placeholder_reward_loading;
        badgeLockedResId = R.drawable.placeholder_reward_locked;
        
        ImageView profileIcon = container.findViewById(R.id.imgRewardProfile);
        ImageView lockedIcon = container.findViewById(R.id.imgRewardProfileLocked);
        TextView profileName = container.findViewById(R.id.txtRewardProfileName);
        TextView profileDesc = container.findViewById(R.id.txtRewardProfileDescription);
        TextView unlockedBy = container.findViewById(R.id.txtRewardProfileUnlock);

        String descText = null;

        // The image and unlock text are handled only when both views exist. Otherwise `descText`
        // stays null, and the description is set from null below.
        if ((profileIcon != null) && (unlockedBy != null))
        {
            boolean unlockedFlag = data.getBoolean(unlockedKey);
            unlockedBy.setVisibility(unlockedFlag ? View.VISIBLE : View.GONE);
            
            String imageUrl = data.getString(iconKey);
            // An unlocked reward shows its unlocked description, and a locked one shows the normal
            // description.
            descText = data.getString(unlockedFlag ? unlockedDescKey
                    : descKey);
            
            // A null or empty URL leaves whatever image the layout already shows.
            if (!TextUtils.isEmpty(imageUrl))
            {
                DisplayUtil.bindUrlImage(profileIcon, imageUrl, badgeLoadingResId, this.getActivity());
            }
            
            if (unlockedFlag)
            {
                unlockedBy.setText(String.format(
                        this.getString(R.string.txt_reward_unlocked),
                        data.getString(unlockedByKey)));
                
                // The locked overlay is hidden only for unlocked rewards. For locked rewards it
                // keeps its layout visibility.
                lockedIcon.setVisibility(View.GONE);
            }
        }

        if (profileDesc != null)
        {
            TextUtil.setLinkableText(profileDesc, descText);
        }

        if (profileName != null)
        {
            profileName.setText(data.getString(nameKey));
        }
    }

    public void onClick(View view)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
}
