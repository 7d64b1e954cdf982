/*
 * Loads an encoded resource table from config/Bytes. It reads the file with the .bytes suffix,
 * XORs every byte with the key, zlib-decompresses the result and parses it into a ResContent. The
 * class also keeps connection settings as public statics. Of these, init fills only URL, from the
 * application properties, and ResourceReader splits it on semicolons to get its download bases.
 */
package com.fenmetro.net.rereader;

import com.google.common.io.Files;
import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.utils.ZLibUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 配置文件读取类
 *
 */
public class ResReadUtil {

    private static final Logger logger = LogManager.getLogger(ResReadUtil.class.getName());

    // XOR key for resource files (placeholder values)
    private static final int[] XORSCALE = new int[]{0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000};

    private static final String PREFIX = "config/Bytes/";

    public static String URL;

    public static String SERVERIP;

    public static int PORT;

    public static String SERVERNAME;

    public static String CLUSTER_NAME = "HkhServers";

    public static String INNER_SERVER_NAME;

    private static String SUFFIX = ".bytes";

    private ResReadUtil() {
    }

    public static void init() {
        try {
            URL = ApplicationConfiguration.Properties().GetString(ResReadUtil.class, "URL");

        } catch (Exception ex) {
            logger.error("Read properties error", ex.getCause());
        }

    }

    public static ResContent readResources(String fileName) {

        // An empty file returns null, and I/O errors are logged and also give null, so callers
        // must check for null.
        try {
            byte[] fileContent = Files.toByteArray(new File(PREFIX + "/" + fileName + SUFFIX));
            if (fileContent.length < 1) {
                return null;
            }

            int iScaleLen = XORSCALE.length;

            for (int i = 0; i < fileContent.length; i++) {
                // The key repeats across the file; with its 8 entries, byte 10 uses entry 2 and
                // byte 16 uses entry 0.
                int index = i % iScaleLen;
                fileContent[i] ^= XORSCALE[index];
            }

            byte[] zlib = ZLibUtils.decompress(fileContent);

            ResContent res = new ResContent();
            ReaderContent content = new ReaderContent(zlib);
            res.init(content);
            return res;
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ResReadUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }
}
