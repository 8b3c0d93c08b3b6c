package com.normevik.modulebase.utils;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrays of resources.
 */
public class ArraysUtils {

    /** The resources a typed array names (its drawables, say), in order. */
    public static List<Integer> getArray(Context context, int arrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getResourceId(i, 0));
        array.recycle();
        return list;
    }
}
