/*
 * Data-binding mapper that turns its one registered layout, fragment_info, into a
 * MenuOverflowBinding, and names the base-adapters mapper as its only dependency. getDataBinder
 * first maps the layout id to an internal key through LAYOUT_IDS, then checks the view's tag
 * before it builds the binding.
 */
package com.lanrivio.orxy;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import bindings.MenuOverflowBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray LAYOUT_IDS;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(1);
        LAYOUT_IDS = sparseIntArray;
        sparseIntArray.put(R.layout.fragment_info, 1);
    }

    @Override
    public List collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        SparseIntArray sparseIntArray = LAYOUT_IDS;
        int id = sparseIntArray.get(layoutId);
        // SparseIntArray.get returns 0 for an unknown key, so any layout other than fragment_info
        // gives null.
        if (id <= 0) {
            return null;
        }
        Object obj = view.getTag();
        if (obj != null) {
            if (id != 1) {
                return null;
            }
            // The root view's tag must equal this generated string exactly; a different tag, or no
            // tag at all, throws instead of returning null.
            if ("layout/fragment_info_0".equals(obj)) {
                return new MenuOverflowBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_info is invalid. Received: " + obj);
        }
        throw new RuntimeException("view must have a tag");
    }
}
