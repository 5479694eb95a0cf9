/*
 * Builds a small view tree, a notification, a parcel and a chip under Robolectric, calls one
 * library class on each and prints a line with what came back. Nothing is asserted, so the printed
 * text is its only result.
 */
package com.lanrivio.orxy;

import android.app.Notification;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chip.ChipOutlineProvider;
import app.text.FilterDelegate;
import app.text.FilterPresets;
import app.text.LayoutDirectionCompat;
import compat.ListUtils;
import compat.NotificationExtras;
import parcel.VersionedParcelWriter;
import viewutil.MatrixUtils;

/**
 * Calls each library piece that nothing in the app reaches and prints a line per class with what
 * came back. Not a test: Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void example() {
        Context ctx = RuntimeEnvironment.getApplication();
        FrameLayout content = new FrameLayout(ctx);
        FrameLayout group = new FrameLayout(ctx);
        View view = new View(ctx);
        content.setId(android.R.id.content);
        content.addView(group);
        group.addView(view);
        // "abc" and "123" are each checked over all 3 characters; findOrCreateOverlay gets a view
        // whose parent has no overlay yet, and the class name shows which filter came back.
        System.out.println("FilterPresets ENABLED accepts \"abc\" " + FilterPresets.ENABLED.accepts("abc", 0, 3)
                + ", \"123\" " + FilterPresets.ENABLED.accepts("123", 0, 3) + "; findOrCreateOverlay = "
                + FilterDelegate.findOrCreateOverlay(view).getClass().getSimpleName());
        // English and Arabic are written in opposite directions, so the two values show both
        // results of getLayoutDirection.
        System.out.println("LayoutDirectionCompat en = " + LayoutDirectionCompat.getLayoutDirection(Locale.ENGLISH)
                + ", ar = " + LayoutDirectionCompat.getLayoutDirection(new Locale("ar")));
        Notification n = new Notification.Builder(ctx, "example").setContentTitle("Hello").build();
        System.out.println("NotificationExtras title = "
                + NotificationExtras.getExtras(n).getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("ListUtils concat [a, b] + [b, c] = "
                + ListUtils.concat(Arrays.asList("a", "b"), Arrays.asList("b", "c")));
        // Field 1 holds 42 and field 2 holds "hi"; setDataPosition(0) rewinds, so a second writer
        // on the same parcel can seek field 2, and readString reads what follows it.
        Parcel p = Parcel.obtain();
        VersionedParcelWriter w = new VersionedParcelWriter(p);
        w.setOutputField(1);
        p.writeInt(42);
        w.setOutputField(2);
        p.writeString("hi");
        w.closeField();
        p.setDataPosition(0);
        System.out.println("VersionedParcelWriter fields 1 = 42, 2 = hi; readField(2) "
                + new VersionedParcelWriter(p).readField(2) + ", then reads " + p.readString());
        // The view's origin lies at (15, 25) in content, group's (5, 5) plus its own (10, 20),
        // which is the mapping the printed matrix is built for.
        group.layout(5, 5, 100, 100);
        view.layout(10, 20, 30, 40);
        Matrix m = new Matrix();
        MatrixUtils.mapToAncestor(content, view, m);
        System.out.println("MatrixUtils view at (10, 20) in group at (5, 5) = " + m);
        Chip chip = new Chip(ctx);
        chip.chipDrawable = new ChipDrawable();
        // Bounds of 80 by 32 with a radius of 16, half the height, make a rectangle with fully
        // rounded ends; the rect and radius printed are what the provider set.
        chip.chipDrawable.setBounds(0, 0, 80, 32);
        chip.chipDrawable.setCornerRadius(16);
        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        Rect r = new Rect();
        outline.getRect(r);
        System.out.println("ChipOutlineProvider outline " + r + " radius " + outline.getRadius());
    }
}
