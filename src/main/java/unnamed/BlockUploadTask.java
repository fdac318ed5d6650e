/*
 * Uploads a file as fixed-size blocks when run on a thread, sending one multipart POST per block.
 * run() opens the file, counts blocks of UploadConfig.blockSize and creates one UUID that every
 * block request carries. startUpload then builds the block order and calls uploadBlock from block
 * 0. uploadBlock reads each block with readBlock and sends it through HttpUploader. The complete
 * listener hears once per uploaded block and once on a final failure. retryCount is a field shared
 * by all blocks of one task and is never reset between blocks.
 */
package unnamed;

import android.util.Log;

import com.talvetra.molive.kuso.multiblockupload.exception.RespException;
import com.talvetra.molive.kuso.multiblockupload.exception.UpYunException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class BlockUploadTask implements Runnable {
    private HttpUploader uploader; //用于处理上传网络请求
    private File file; //上传的文件
    private RandomAccessFile blockFile = null; //将File作为RandomAccessFile来操作，进行分块读取

    private int totalBlocks; //分块总数
    private int[] blockOrder; //分块读取顺序

    private String uploadUrl; //上传地址
    private String uploadId;
    private Map<String,String> extraParams; //上传时的特殊参数
    /**
     * Counts failures across the whole task; with UploadConfig.retryLimit at 0, ++retryCount gives
     * 1 > 0, so the first failure is already final.
     */
    private int retryCount; //上传重试次数
    /**
     * Holder for the block being sent; it is set to null after each send attempt, so the next
     * iteration builds a fresh one.
     */
    private UploadBlock uploadBlock;
    private UploadCompleteListener completeListener;
    private UploadProgressListener progressListener;

    public BlockUploadTask(HttpUploader uploader,File file, Map<String,String> params,UploadCompleteListener complete,UploadProgressListener progress){
        this.uploader = uploader;
        this.file = file;
        this.extraParams = params;
        this.progressListener = progress;
        this.completeListener = complete;

    }
    @Override
    public void run() {
        try {
            this.uploadUrl = UploadConfig.getUploadUrl();
            // Opened read-only for exactly one run() and closed in the finally below; readBlock
            // seeks in it by block index.
            this.blockFile = new RandomAccessFile(file,"r");
            // E.g. a 2,500,000-byte file with blockSize 1,024,000 gives ceil(2.44) = 3 blocks.
            this.totalBlocks = UploadUtils.countBlocks(file,UploadConfig.blockSize);
            this.uploadId = UploadUtils.generateUuid();
        } catch (FileNotFoundException e) {
            // A missing file aborts run with an unchecked exception before any listener call.
            throw new RuntimeException("文件不存在",e);
        }
        try {
            startUpload();
        } finally {
            try {
                // Close failures are ignored; by then the outcome has already gone to the
                // listener.
                blockFile.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void startUpload() {
        try {
            blockOrder  = buildBlockOrder(totalBlocks);
            uploadBlock(0);
        }catch (Exception e){
            // Restarts the whole upload from block 0 only while the budget allows and the error is
            // not a RespException or is a 5xx (e.g. 503/100 = 5); a 4xx such as 404/100 = 4 fails
            // at once.
            if(++retryCount <= UploadConfig.retryLimit
                    && (!(e instanceof RespException) || ((RespException)e).code()/100 == 5) )
            {
                startUpload();
            }
            else {
                // Index -1 reports a failure that is not tied to one block.
                completeListener.onComplete(false,e.toString(),-1,totalBlocks);
            }


        }
    }

    /**
     * Sends one block per iteration starting at i; on a retryable error it continues without
     * incrementing i, so the same block is read and sent again.
     */
    private void uploadBlock(int i) {
        do {
            if(uploadBlock == null){
                uploadBlock = new UploadBlock();
            }
            try {
                uploadBlock.data = readBlock(i);
            } catch (UpYunException e) {
                completeListener.onComplete(false,e.toString(),i,totalBlocks);
                return;
            }
            Map<String,String> blockParams = new HashMap<>();
            blockParams.putAll(extraParams);
            // Each request carries a copy of the extra params plus total file length, index, byte
            // offset and the task UUID; copying leaves extraParams itself unchanged.
            blockParams.put("length",""+file.length());
            blockParams.put("index",""+i);
            // offset = index * blockSize, e.g. block 2 gives 2 * 1,024,000 = 2,048,000.
            blockParams.put("offset",""+blockOffset(i));
            blockParams.put("uuid",uploadId);

            uploadBlock.fileName = file.getName();
            // fileSize is the whole file's length, not this block's; HttpUploader passes it to the
            // progress wrapper as the overall length.
            uploadBlock.fileSize = file.length();
            uploadBlock.params = blockParams;


            try {
                String s = uploader.upload(uploadUrl,uploadBlock,progressListener);
                completeListener.onComplete(true,s,i,totalBlocks);
                // The loop ends after the last entry of blockOrder.
                if(i == blockOrder.length - 1){
                    return;
                }
                i++;
            } catch (IOException|RespException e) {
                ++retryCount;
                // Same retry rule as startUpload, but only the current block is resent, not the
                // whole upload.
                if (retryCount <= UploadConfig.retryLimit && (!(e instanceof RespException) ||((RespException)e).code() /100 == 5)) {
                    continue;
                }else {
                    completeListener.onComplete(false,e.toString(),-1,totalBlocks);
                    return;
                }
            }finally {
                uploadBlock = null;
                //清空
            }


        }while (true);
    }

    /**
     * Builds the identity order, e.g. total 3 gives [0, 1, 2]; readBlock maps the loop index
     * through it to the file block it seeks to.
     */
    private int[] buildBlockOrder(int total){
        int[] order = new int[total];
        for (int j = 0; j < total; j++){
            order[j] = j;
        }
        return order;
    }
    private byte[] readBlock(int i) throws UpYunException {
        if(i > totalBlocks){
            Log.e("Block index error","the index is bigger than totalBlockNum.");
            throw new UpYunException("readBlockByIndex: the index is bigger than totalBlockNum.");
        }
        // Allocates a full block and trims it when fewer bytes come back: the last block of a
        // 2,500,000-byte file reads 452,000 bytes into an exact-size array.
        byte[] data = new byte[UploadConfig.blockSize];
        int bytesRead;

        try
        {
            // The cast to long comes before the multiply, so offsets past the int range do not
            // overflow.
            final long off = (long) blockOrder[i] * UploadConfig.blockSize;
            blockFile.seek(off);
            bytesRead = blockFile.read(data,0,UploadConfig.blockSize);
        } catch (IOException e)
        {
            // I/O errors become UpYunException, which uploadBlock reports as a failure without
            // retry.
            throw new UpYunException(e.getMessage());
        }
        if (bytesRead < UploadConfig.blockSize)
        {
            // 当不足一块时
            byte[] resultByte = new byte[bytesRead];
            System.arraycopy(data, 0, resultByte, 0, bytesRead);
            return resultByte;
        } else
            return data;
    }
    private long blockOffset(int index) {
        if (index > totalBlocks)
            return -1;
        return ((long) index * UploadConfig.blockSize);
    }
}
