/*
 * Comparator ordering files by last-modified time, oldest first; files that do not exist report 0
 * and so come first.
 */
package com.bravirex.aideguard.customview;

import java.io.File;
import java.util.Comparator;

class FileLastModifSort implements Comparator<File> {
    @Override
    public int compare(File file, File t1) {
        if (file.lastModified() > t1.lastModified()) {
            return 1;
        } else if (file.lastModified() == t1.lastModified()) {
            return 0;
        } else {
            return -1;
        }
    }
}
