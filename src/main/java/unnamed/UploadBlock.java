/*
 * One block's bytes and form params, plus the whole file's name and size.
 */
package unnamed;

import java.util.Map;

public class UploadBlock {
    public byte[] data;
    public Map<String,String> params;
    public String fileName;
    public long fileSize;
}
