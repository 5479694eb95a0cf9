// Stand-in for Material's ChipDrawable: the platform GradientDrawable, which draws the chip's shape and gives its outline.
package com.google.android.material.chip;

import android.graphics.drawable.GradientDrawable;

public class ChipDrawable extends GradientDrawable {
}
