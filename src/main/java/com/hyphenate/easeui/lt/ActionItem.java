package com.hyphenate.easeui.lt;

import android.content.Context;

/**
 * Action item with a title.
 */
public class ActionItem {
    /**
     * A public mutable field. Callers may read or replace the title directly.
     */
    public CharSequence mTitle;

    /**
     * @param title Action item title
     */
    public ActionItem(CharSequence title) {
        this.mTitle = title;
    }

    /**
     * @param context Context
     * @param titleId Resource id of the action item title
     */
    public ActionItem(Context context, int titleId) {
        // The resource text is read once here. Later configuration changes do not update mTitle.
        this.mTitle = context.getResources().getText(titleId);
    }
    /**
     * @param context Context
     * @param title   Action item title
     */
    public ActionItem(Context context, CharSequence title) {
        this.mTitle = title;
    }
}
