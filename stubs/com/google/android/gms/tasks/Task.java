package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' asynchronous result: the two members the code calls. Tasks come
 * from the library that made them (Firebase remote config, looked up by reflection); nothing here
 * makes one.
 */
public abstract class Task<T> {
    public abstract boolean isSuccessful();

    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
