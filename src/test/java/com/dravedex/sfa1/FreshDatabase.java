package com.dravedex.sfa1;

import java.lang.reflect.Field;

/** Test helper: the open helper is one per process; closing and dropping it lets the next test's app start on a new file. */
public final class FreshDatabase {

    public static void drop() throws Exception {
        Field instance = DatabaseHelperClass.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((DatabaseHelperClass) instance.get(null)).close();
        instance.set(null, null);
    }
}
