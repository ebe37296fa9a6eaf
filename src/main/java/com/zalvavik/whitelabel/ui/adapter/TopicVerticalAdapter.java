package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * Each topic is a String array of id, title, image URL, then status. Only an empty status leaves
 * the row enabled.
 */
public class TopicVerticalAdapter extends BaseAdapter {
    private Context mContext;
    private List<String[]> topics;

    public TopicVerticalAdapter(Context c, List<String[]> topics) {
        mContext = c;
        this.topics = topics;
    }

    public int getCount() {
        return topics.size();
    }

    /**
     * Callers read the topic id from the view's key_id tag instead of from this method.
     */
    public Object getItem(int index) {
        return null;
    }

    public long getItemId(int index) {
        return index;
    }

    // inflate a new item view for each topic
    public View getView(int index, View convertView, ViewGroup parent) {
        View view;
        // A fresh view is inflated on every call and convertView is not reused, so no state
        // carries over between rows.
        view = LayoutInflater.from(mContext).inflate(R.layout.topic_vertical_list_item, parent, false);

        //1. get the icon
        ImageView icon = view.findViewById(R.id.rltBItemIcon);
        icon.setClipToOutline(true);
        DisplayUtil.bindUrlImage(icon,topics.get(index)[2],0,mContext);

        //2. get the title or other text
        TextView title = view.findViewById(R.id.rltBItemTitle);
        title.setText(topics.get(index)[1]);

        //set ID to specify its we the user clicked upon have it in a tag
        view.setTag(R.string.key_id, topics.get(index)[0]);
        //set clickable tag - clickable unless locked or expired
        view.setTag(R.string.clickable, Boolean.valueOf(true));

        //3. get the status
        ImageView  status = view.findViewById(R.id.rltBItemStatus);
        boolean resFound=false;
        // Only LOCKED and EXPIRED get a status icon, grey text, a cover and a false clickable tag.
        switch (topics.get(index)[3]) {
            case "LOCKED":
                DisplayUtil.bindResourceImage(status,R.drawable.home_topic_locked_icon,0,mContext);
                resFound=true;
                break;
            case "EXPIRED":
                DisplayUtil.bindResourceImage(status,R.drawable.home_topic_expired_icon,0,mContext);
                resFound=true;
                break;
        }
        if(resFound){

            //set status cover for locked and expired
            view.findViewById(R.id.rltBItemStatusCover).setClipToOutline(true);

            //Set text grey
            title.setTextColor(view.getResources().getColor(R.color.zalvavik_grey));

            //Set status Cover layout to visible
            view.findViewById(R.id.rltBItemStatusCover).setVisibility(View.VISIBLE);

            //clicking action
            view.setTag(R.string.clickable, Boolean.valueOf(false));

        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Any non-empty status disables the row, including statuses other than LOCKED and EXPIRED.
        return topics.get(position)[3].isEmpty();
    }

}
