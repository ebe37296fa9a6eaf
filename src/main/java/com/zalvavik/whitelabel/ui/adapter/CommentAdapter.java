/*
 * Binds comment rows from MultiMap items whose keys come from the projection. getView reuses the
 * base adapter's row view and fills the name, photo, text and time. One click listener serves the
 * name, photo and overflow views, and it tells them apart by the tags set here. setEnable_reply
 * hides or shows the reply button on rows bound after the call.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * Comment rows: the writer's photo and name (tagged with the row's position), the text, the
 * time, and for one's own comments the overflow button (tagged with the comment id).
 */
public class CommentAdapter extends GTListAdapter {
    /**
     * The key constants are static, so all CommentAdapter instances share them, and the adapter
     * built last decides their values.
     */
    public static String ID;
    public static String USER_ID;
    public static String USER_NAME;
    public static String USER_PHOTO;
    public static String MESSAGE;
    public static String CREATED_AT;
    public static String DELETABLE;

    private final View.OnClickListener listener;
    private boolean enable_reply = true;

    public CommentAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection, View.OnClickListener listener) {
        super(context, layoutResId, items, projection);
        this.listener = listener;
        // Each constant takes the value of one fields.getNext() call in turn, so moving these
        // lines changes which key each constant holds.
        ID = fields.getNext();
        USER_ID = fields.getNext();
        USER_NAME = fields.getNext();
        USER_PHOTO = fields.getNext();
        MESSAGE = fields.getNext();
        CREATED_AT = fields.getNext();
        DELETABLE = fields.getNext();
    }

    public void setEnable_reply(boolean enable_reply) {
        this.enable_reply = enable_reply;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies the row view, and it is never null here. ViewHolder lookups
        // below assume the layout has every id used; a missing one would fail at the cast or at
        // setText.
        convertView = super.getView(position, convertView, parent);
        MultiMap item = items.get(position);
        TextView name = ViewHolder.get(convertView, R.id.txtCommentUserName);
        ImageView photo = ViewHolder.get(convertView, R.id.imgCommentUserPhoto);
        View overflow = ViewHolder.get(convertView, R.id.btnCommentOverflow);
        name.setText(item.getString(USER_NAME));
        ((TextView) ViewHolder.get(convertView, R.id.txtCommentText)).setText(item.getString(MESSAGE));
        ((TextView) ViewHolder.get(convertView, R.id.txtCommentTime)).setText(item.getString(CREATED_AT));
        DisplayUtil.bindUrlImage(photo, item.getString(USER_PHOTO), R.drawable.placeholder_user_avatar, context);
        // The flag is read at bind time, so after setEnable_reply the list must redraw before
        // existing rows change.
        ViewHolder.get(convertView, R.id.btnCommentReply).setVisibility(enable_reply ? View.VISIBLE : View.GONE);
        // The position tag lets the listener find the item in the list; it is reset on every bind
        // because recycled rows move to other positions.
        name.setTag(position);
        photo.setTag(position);
        name.setOnClickListener(listener);
        photo.setOnClickListener(listener);
        // The overflow button carries the comment id under a keyed tag instead of the position, so
        // the listener acts on the comment itself.
        overflow.setTag(R.string.key_id, item.getString(ID));
        overflow.setOnClickListener(listener);
        // Only comments whose DELETABLE value is true show the overflow; the others hide it with
        // GONE, so it takes no space.
        overflow.setVisibility(item.getBoolean(DELETABLE) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
