// Stands in for the version-check library (com.allenliu.versionchecklib), which no registry serves.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/**
 * The dialog's layout holds buttons with the ids versionchecklib_version_dialog_commit (download)
 * and versionchecklib_version_dialog_cancel (close).
 */
public interface CustomVersionDialogListener {

    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
