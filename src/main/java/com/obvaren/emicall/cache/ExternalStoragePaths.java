/*
 * Returns the external storage directory's absolute path with a trailing slash, ready for
 * appending relative paths.
 */
package com.obvaren.emicall.cache;

import android.os.Environment;

public final class ExternalStoragePaths
{

    public static String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/";
    }
}
