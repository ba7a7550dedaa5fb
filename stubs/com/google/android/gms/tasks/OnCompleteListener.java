// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener), which no
// registry here serves. Only the members the app calls.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
