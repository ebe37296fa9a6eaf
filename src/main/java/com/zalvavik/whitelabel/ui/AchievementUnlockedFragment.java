/*
 * Screen announcing an unlocked achievement. Its name, description and large image are read from
 * the host `AchievementUnlockedActivity` when the view is created, not from loaded data. Tapping
 * the close image finishes the host activity.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

public class AchievementUnlockedFragment extends GTDataFragment
{

    private AchievementUnlockedActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        // The cast requires the host to be an `AchievementUnlockedActivity`; any other host throws
        // `ClassCastException` here.
        activity = (AchievementUnlockedActivity)getActivity();
        
        View view = inflater.inflate(R.layout.achievement_unlocked_fragment,
                container, false);
        TextView txtItemName = view.findViewById(R.id.txtItemName);
        ImageView imgItemImage = view.findViewById(R.id.imgItemImage);
        TextView txtItemDesc = view.findViewById(R.id.txtItemDesc);
        
        // Text is set once at creation from the activity's getters. `displayData` never updates
        // it.
        txtItemName.setText(activity.getName());
        txtItemDesc.setText(activity.getDescriptionAfter());
        
        if (imgItemImage != null) {
            DisplayUtil.bindUrlImage(imgItemImage, activity.getImageLarge(), R.drawable.placeholder_reward_loading,
                    getActivity());
        }
        
        ImageView imgAchievementClose = view.findViewById(R.id.imgAchievementClose);

        // Sets the OnClick listener
        if (imgAchievementClose != null)
        {
            // The fragment is the listener, and `onClick` below decides by view id.
            imgAchievementClose.setOnClickListener(this);
        }

        return view;
    }

    @Override
    protected String[] getDataProjectionArray()
    {
        // Uses the claim API projection, even though `displayData` reads no fields from it.
        return this.getStringArray(R.array.projection_claim_api);
    }

    @Override
    protected boolean getData()
    {
        return super.getData();
    }

    @Override
    public void displayData(MultiMap data)
    {
        // Only the base class handles the data; this screen draws nothing further from it.
        super.displayData(data);

        View view = this.getView();

        if (view == null)
        {
            return;
        }
    }

    public void onClick(View view)
    {
        int viewId = view.getId();
        // Only the close image is handled; clicks from any other view are ignored.
        if (viewId == R.id.imgAchievementClose)
        {
            getActivity().finish();
        }
    }
}
