/*
 * Helpers for block uploads: a file's MD5 as lower-case hex, the block count for a given block
 * size, and a random UUID.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UploadUtils {
    /**
     * Streams the file in blockSize chunks, so at most one block is held in memory; every failure
     * becomes a RuntimeException. The 16-byte digest yields 32 hex characters, each byte padded to
     * two digits, e.g. 0x05 gives 05.
     */
    public static String md5(File src)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (FileInputStream is = new FileInputStream(src))
            {
                final int bufSize = UploadConfig.blockSize;
                byte[] buf = new byte[bufSize];

                for (int n; (n = is.read(buf)) > 0;)
                    digest.update(buf, 0, n);
            }

            byte[] result = digest.digest();

            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte r : result)
            {
                int positive = r & 0xff;
                if (positive < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(positive));
            }

            return sb.toString();
        } catch (FileNotFoundException e)
        {
            throw new RuntimeException("file not found", e);
        } catch (IOException e)
        {
            throw new RuntimeException("file get md5 failed", e);
        } catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("MessageDigest不支持MD5Util", e);
        }
    }
    /**
     * 计算文件的分块数
     * @param file
     * @return int blockCount
     */
    public static int countBlocks(File file, int blockSize){
        // Rounds up so a partial last block counts: 2,500,000 bytes at 1,024,000 gives 3, and an
        // empty file gives 0.
        return (int) Math.ceil((double) file.length() / blockSize);
    }
    /**
     * Returns a new random UUID on each call; BlockUploadTask takes one per run.
     */
    public static String generateUuid(){
        return UUID.randomUUID().toString();
    }
}
