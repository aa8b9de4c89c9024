package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Play services' instance id, which can't be had here: one random id per process.
 */
public class InstanceID {
    private static final InstanceID instance = new InstanceID();
    /**
     * New on each process start, whereas Play services keeps the instance id across launches.
     */
    private final String id = UUID.randomUUID().toString();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getId() {
        return id;
    }
}
