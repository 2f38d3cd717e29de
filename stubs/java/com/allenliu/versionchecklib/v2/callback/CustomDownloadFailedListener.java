// Stands in for the version-check library (com.allenliu.versionchecklib), which no registry serves.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomDownloadFailedListener {

    Dialog getCustomDownloadFailedDialog(Context context, UIData versionBundle);
}
