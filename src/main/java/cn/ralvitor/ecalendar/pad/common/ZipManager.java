/*
 * Extracts a zip stream into a directory, and reports whether the almanac database file already
 * sits under GloableData.huangliPath. The static lock on extnativeZipFileList makes concurrent
 * extractions run one after another.
 */
package cn.ralvitor.ecalendar.pad.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the bundled almanac database. LoadingActivity and WeatherMainActivity may both extract
 * at once on a first start: extraction is serialised, and each entry is written to a temporary
 * file that is renamed into place, so a reader never opens a half-written database.
 */
public class ZipManager {
    public static boolean checkFileAlmanacExists() {
        return new File(GloableData.huangliPath + "/etouch_ecalendar.db").exists();
    }

    /**
     * Unzips every entry of zip into dir, overwriting files already there, and closes zip.
     */
    public static synchronized void extnativeZipFileList(InputStream zip, String dir) throws IOException {
        ZipInputStream in = new ZipInputStream(zip);
        try {
            // One buffer serves every entry; read returns -1 at the end of each entry, which ends
            // that entry's copy loop.
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come before any directory entry for its folder, so its parent
                // folders are made here as well.
                target.getParentFile().mkdirs();
                File tmp = new File(target.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
                // renameTo reports failure with false instead of throwing, so the temporary file
                // is removed and the failure is raised here; no stale .tmp is left behind.
                if (!tmp.renameTo(target)) {
                    tmp.delete();
                    throw new IOException("cannot replace " + target);
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the caller's stream, on success and on
            // failure alike.
            in.close();
        }
    }
}
