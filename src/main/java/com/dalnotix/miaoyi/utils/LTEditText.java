/*
 * An EditText subclass with no added behaviour. Its three constructors match the standard View
 * ones, so it can be built in code or inflated from layout XML.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LTEditText extends EditText {
    public LTEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, passing the XML attributes.
     */
    public LTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
