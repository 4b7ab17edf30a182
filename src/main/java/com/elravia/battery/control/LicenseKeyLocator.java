/*
 * Builds the location of a per-package key file on external storage. It only forms the path and
 * does not check that the file exists; a null package gives null.
 */
package com.elravia.battery.control;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LicenseKeyLocator {
    public static TaskCallback taskCallback = null;

    public static File getKeyFile(String pkg) {
        OutputStreamWriter writer;
        writer = new OutputStreamWriter(System.out);
        try {
            writer.close();
        } catch (IOException e) {
        }
        File file;
        if (pkg == null) {
            file = null;
        } else {
            // The package is joined to the suffix with no separator, so x.y gives x.ypaypro.key.
            String filePath = pkg + "paypro.key";
            // <external storage>/onebatterypro/key/<pkg>paypro.key
            String keyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "onebatterypro" + File.separator + "key" + File.separator + filePath;
            file = new File(keyPath);
        }
        return file;
    }
}
