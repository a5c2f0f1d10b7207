/*
 * Returns the absolute path of the device's external storage root.
 */
package com.renvarix.gozhixin;

import android.os.Environment;

public class CommonUtil {

    //SD卡根目录
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
