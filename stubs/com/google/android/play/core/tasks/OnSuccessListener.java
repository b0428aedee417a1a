// Stand-in for Play Core's OnSuccessListener (play-core is not served here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
