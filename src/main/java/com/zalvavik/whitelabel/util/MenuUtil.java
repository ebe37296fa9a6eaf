/*
 * Builds option menus from MultiMap lists for OptionMenuDialogFragment. Each item gives one
 * option, with id and label read under the given keys.
 */
package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import java.util.List;

public class MenuUtil {
    /**
     * An option per item: the item's int id under idKey, labelled with its nameKey.
     */
    public static OptionMenuDialogFragment.OptionMenuBuilder getMenuBuilderForMultiMapIdList(String title, List<MultiMap> items,
                                                                                             String idKey, String nameKey) {
        OptionMenuDialogFragment.OptionMenuBuilder builder = OptionMenuDialogFragment.OptionMenuBuilder.newInstance().title(title);
        // Options keep the list's order, so a label's index in the dialog points back to the same
        // item; a null list throws in the loop.
        for (MultiMap item : items) {
            builder.addOption(item.getInt(idKey), item.getString(nameKey));
        }
        return builder;
    }
}
