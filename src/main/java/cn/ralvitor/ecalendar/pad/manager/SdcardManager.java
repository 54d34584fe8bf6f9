/*
 * Copies the response of a network fetch into a local file, but only when external storage is
 * mounted. Download checks the mount state, opens the stream through NetManagerApache and makes
 * sure GloableData.pictureBasePath exists. It then streams the bytes into targetpath and closes
 * all three streams in finally. The method is static synchronized, so calls hold the class lock
 * and run one at a time.
 */
package cn.ralvitor.ecalendar.pad.manager;

import android.content.Context;
import android.os.Environment;

import cn.ralvitor.ecalendar.pad.common.GloableData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SdcardManager {

    /**
     * Returns true only when the state string equals MEDIA_MOUNTED, so a read-only mount or a
     * missing card gives false and Download does nothing.
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @說明: 下載網路推圖片 方法
     */
    public synchronized static void Download(Context mContext, String uripath, String targetpath) {
        File file = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedinputstream = null;
        BufferedOutputStream bufferedoutputstream = null;

        if (isSDCardAvailable()) {
            // uripath must be non-null because equals is called on it. The empty string and the
            // literal text "null" are skipped without a request.
            if (!uripath.equals("") && !uripath.equals("null"))
                try {
                    inputStream = NetManagerApache.getInstance(mContext).doGetAsInputstream(uripath, null);

                    bufferedinputstream = new BufferedInputStream(inputStream, 1024);
                    // Only the picture base directory is created here. The parent of targetpath is
                    // not made, so targetpath must lie in an existing directory.
                    file = new File(GloableData.pictureBasePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    file = new File(targetpath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file),
                            1024);
                    int bufferSize = 512;
                    int length;
                    byte buffer[] = new byte[bufferSize];
                    // Copies in 512-byte chunks until read returns -1 at end of stream. Only the
                    // first length bytes of each read are written, since the last chunk is usually
                    // shorter.
                    while ((length = bufferedinputstream.read(buffer)) != -1) {
                        bufferedoutputstream.write(buffer, 0, length);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // On any exception, deletes whichever File was assigned last; once targetpath
                    // has been opened that is the partly written download.
                    if (file != null) {
                        file.delete();
                    }
                } finally {
                    try {
                        // The output is closed first so its 1024-byte buffer is flushed to the
                        // file, then the buffered input and the raw network stream.
                        if (bufferedoutputstream != null) {
                            bufferedoutputstream.close();
                        }
                        if (bufferedinputstream != null) {
                            bufferedinputstream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
