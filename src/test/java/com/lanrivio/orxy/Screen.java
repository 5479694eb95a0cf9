package com.lanrivio.orxy;

import android.view.ViewGroup;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import bindings.OverflowMenuBinding;

import static org.junit.Assert.assertTrue;

/** The main screen, launched on a fresh host before each test, and what its info panel shows. */
public abstract class Screen {
    ActivityController<OrxyActivity> controller;
    OrxyActivity activity;

    @Before
    public void launch() {
        Host.reset();
        controller = Robolectric.buildActivity(OrxyActivity.class).setup();
        activity = controller.get();
        Host.idle(300);
    }

    static OverflowMenuBinding info(OrxyActivity activity) {
        return (OverflowMenuBinding) ((ViewGroup) activity.findViewById(R.id.info_fragment)).getChildAt(0).getTag(R.id.dataBinding);
    }

    static String status(OrxyActivity activity) {
        return info(activity).titleText.getText().toString();
    }

    /** Runs the main looper until the condition holds, for 30 s at most. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Host.idle(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
