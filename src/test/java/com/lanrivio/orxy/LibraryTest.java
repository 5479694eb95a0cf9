/*
 * Exercises the app's small helper classes under Robolectric, one test per helper, each building
 * its own views, lists or parcels and checking the results with assertions. Two tests launch
 * OrxyActivity to get a real window or lifecycle, and the rest need only the application context
 * from RuntimeEnvironment. No state is shared between tests.
 */
package com.lanrivio.orxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Notification;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.chip.ChipOutlineProvider;
import app.text.FilterDelegate;
import app.text.FilterPresets;
import app.text.LayoutDirectionCompat;
import app.talvirex.StatusTexts;
import bindings.OverflowMenuBinding;
import compat.ListUtils;
import compat.NotificationExtras;
import parcel.VersionedParcelWriter;
import viewutil.MatrixUtils;

/** The first commit's library pieces, each through its own rules. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void infoPanelBindingMapsTaggedViewsAndRebindsOnChange() {
        // A null parent leaves the inflated root unattached, so bind works on the bare view tree
        // alone.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_info, null);
        OverflowMenuBinding binding = OverflowMenuBinding.bind(root);
        StatusTexts texts = new StatusTexts();
        // The observable texts are set only after they are attached to the binding, so the two
        // assertions check that a change is pushed to the views, not just the initial values.
        binding.setTextBindings(texts);
        texts.status.set("on");
        texts.summary.set("exits");
        assertEquals("on", binding.titleText.getText().toString());
        assertEquals("exits", binding.durationText.getText().toString());

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // A layout the mapper does not handle gives null rather than an exception.
        assertNull(mapper.getDataBinder(null, root, R.layout.about));
        View wrong = new TextView(RuntimeEnvironment.getApplication());
        // The tag names a different layout than the one requested below, and the mapper must
        // reject that mismatch with IllegalArgumentException.
        wrong.setTag("layout/other_0");
        try {
            mapper.getDataBinder(null, wrong, R.layout.fragment_info);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void textDirectionFilters() {
        // Two right-to-left letters pass ENABLED, while left-to-right letters fail it.
        assertTrue(FilterPresets.ENABLED.accepts("\u05d0\u05d1", 0, 2));
        assertFalse(FilterPresets.ENABLED.accepts("ab", 0, 2));
        // Digits have no strong direction: ENABLED accepts them and DISABLED does not, so the
        // presets differ only on neutral text.
        assertTrue(FilterPresets.ENABLED.accepts("12", 0, 2));
        assertFalse(FilterPresets.DISABLED.accepts("12", 0, 2));
        // Without a delegate, the enabled preset accepts plain left-to-right text too.
        assertTrue(FilterPresets.NO_DELEGATE_ENABLED.accepts("ab", 0, 2));
        try {
            // Offset 2 with a length argument of 2 on a three-character string must be rejected
            // rather than read.
            FilterPresets.ENABLED.accepts("abc", 2, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        OrxyActivity activity = Robolectric.buildActivity(OrxyActivity.class).setup().get();
        View target = activity.findViewById(R.id.toolbar);
        // A second lookup on the same attached view must return the very same overlay instance,
        // not a new one.
        FilterDelegate overlay = FilterDelegate.findOrCreateOverlay(target);
        assertSame(overlay, FilterDelegate.findOrCreateOverlay(target));
        // A view that was never added to a window gets no overlay at all.
        assertNull(FilterDelegate.findOrCreateOverlay(new View(activity)));
    }

    @Test
    public void layoutDirectionFollowsTheLocale() {
        // The values are Android's layout direction constants: 1 is right-to-left for Arabic, and
        // 0 is left-to-right for US English.
        assertEquals(1, LayoutDirectionCompat.getLayoutDirection(new Locale("ar")));
        assertEquals(0, LayoutDirectionCompat.getLayoutDirection(Locale.US));
    }

    @Test
    public void notificationExtrasAreTheNotificationsOwn() {
        Notification notification = new Notification();
        // assertSame means the Bundle returned is the notification's own object, so writes to it
        // change the notification.
        assertSame(notification.extras, NotificationExtras.getExtras(notification));
    }

    @Test
    public void listConcatKeepsEachElementOnce() {
        // The shared "b" appears once, in first-seen order: a, b, then c.
        assertEquals(Arrays.asList("a", "b", "c"), ListUtils.concat(Arrays.asList("a", "b"), Arrays.asList("b", "c")));
        // With a null first list, the second list object itself comes back.
        assertSame(Collections.EMPTY_LIST, ListUtils.concat(null, Collections.EMPTY_LIST));
        assertEquals(0, ListUtils.copyList(Collections.emptyList()).size());
        assertEquals(Arrays.asList("a", "b"), ListUtils.copyList(Arrays.asList("a", "b")));
    }

    @Test
    public void versionedParcelFieldsAreFoundByIdAfterWriting() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelWriter writer = new VersionedParcelWriter(parcel);
        // Each setOutputField starts a field under its id. closeField is called only after the
        // last one, so field 1 ends where field 2 begins.
        writer.setOutputField(1);
        parcel.writeInt(11);
        writer.setOutputField(2);
        parcel.writeString("two");
        writer.closeField();
        // Rewinds to the start so a second writer on the same parcel can read what was just
        // written.
        parcel.setDataPosition(0);
        VersionedParcelWriter reader = new VersionedParcelWriter(parcel);
        // readField(2) must skip past field 1's int and leave the parcel at field 2's payload, so
        // the next readString gives "two".
        assertTrue(reader.readField(2));
        assertEquals("two", parcel.readString());
        // An id that was never written reports false.
        assertFalse(reader.readField(3));
        parcel.recycle();
    }

    @Test
    public void matrixMapsAViewToItsAncestorMinusScroll() {
        FrameLayout outer = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout inner = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        outer.addView(inner);
        inner.addView(view);
        // Worked example: point (0,0) in the view is (5,6) in inner. Inner's scroll of (3,4) gives
        // (2,2), and inner's offset of (10,20) in outer gives (12,22), the values asserted below.
        inner.layout(10, 20, 110, 120);
        inner.scrollTo(3, 4);
        view.layout(5, 6, 15, 16);
        Matrix matrix = new Matrix();
        MatrixUtils.mapToAncestor(outer, view, matrix);
        float[] point = {0, 0};
        matrix.mapPoints(point);
        assertEquals(12f, point[0], 0.01f);
        assertEquals(22f, point[1], 0.01f);
    }

    @Test
    public void chipWithoutDrawableCastsNoShadow() {
        Chip chip = new Chip(RuntimeEnvironment.getApplication());
        Outline outline = new Outline();
        // Alpha starts at 1 so that the 0 seen afterwards can only have come from getOutline.
        outline.setAlpha(1f);
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        assertEquals(0f, outline.getAlpha(), 0f);
    }

    @Test
    public void lifecycleFollowsTheScreenAndBackClosesIt() {
        ActivityController<OrxyActivity> controller = Robolectric.buildActivity(OrxyActivity.class).setup();
        OrxyActivity activity = controller.get();
        // Robolectric's setup drives the activity to resumed, and the activity's own registry must
        // follow.
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycleRegistry.state);
        controller.saveInstanceState(new Bundle());
        // Saving instance state alone must drop the registry to CREATED.
        assertEquals(Lifecycle.State.CREATED, activity.lifecycleRegistry.state);
        // Back is sent as a full press, down then up, through dispatchKeyEvent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
