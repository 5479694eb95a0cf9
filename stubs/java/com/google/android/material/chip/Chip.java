// Stand-in for Material's Chip: a checkable button drawn by a ChipDrawable.
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;

public class Chip extends CheckBox {
    /** The chip's drawable, or null when it has none. */
    public ChipDrawable chipDrawable;

    public Chip(Context context) {
        super(context);
    }
}
