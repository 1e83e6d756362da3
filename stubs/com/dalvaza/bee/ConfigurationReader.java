// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.bee;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** The master configuration: the folder named by the setting "masterFolder", at version "configVersion". */
public class ConfigurationReader {

    private static File masterFile(String relativePath) {
        return new File(Queen.getMandatoryStringKey("masterFolder"), relativePath);
    }

    /** The files of a master folder, or null when it does not exist. */
    public static File[] listMasterFolder(String relativePath) {
        return masterFile(relativePath).listFiles();
    }

    public static byte[] getMasterFileBytesContentChecked(String relativePath) throws IOException {
        File file = masterFile(relativePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return FileUtils.readFileToByteArray(file);
    }

    public static int getConfigVersion() {
        return Integer.parseInt(Queen.getMandatoryStringKey("configVersion"));
    }
}
