// Stands in for the version-check library (com.allenliu.versionchecklib), which no registry serves.
package com.allenliu.versionchecklib.v2.callback;

import android.support.annotation.Nullable;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {

    /** Gets the body of the version request; a null answer shows nothing. */
    @Nullable
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
