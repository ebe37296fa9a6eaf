/*
 * Adds no behaviour to ImageButton. It has only the inflation constructor, so it can be built only
 * with an AttributeSet, as from a layout.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose image takes the tint of its state (its android:tint attribute).
 */
public class TintableImageButton extends ImageButton {
    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
