package com.talvetra.moment.mediautils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.util.ImageUtils;
import com.talvetra.moment.config.MMCVUploadModel;
import com.talvetra.moment.config.MRecorderActions;
import com.welnotec.barenessdetect.BarenessDetect;
import com.welnotec.datarecycle.DataRecycle;
import com.welnotec.datarecycle.DataRecycleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import unnamed.BarenessResult;

/**
 * Samples camera frames at fixed intervals and runs data recycling and bareness detection on a
 * background HandlerThread.
 */
public class ImageProcessManager {
    /**
     * Counters count down to zero before firing, so checks run every interval + 1 frames: every
     * 21st frame for recycling and every 23rd for bareness.
     */
    public static final int DataRecycleCheckInterval = 20;
    public static final int BarenessCheckInterval = 22;
    public static final int DataRecycleRepeatTimes = 3;

    HandlerThread imageProcessHandlerThread;
    ImageProcessHandler imageProcessHandler;

    ByteBuffer imageBuffer;
    int imageWidth = 0;
    int imageHeight = 0;
    int rotateDegree = 0;
    int restorDegree = 0;
    boolean isFront = false;
    int imageFormate = 0;

    int barenessCheckInterval = BarenessCheckInterval;
    int dataRecycleInterval = DataRecycleCheckInterval;
    int nakedDataRecycleCheckTimes = DataRecycleRepeatTimes;
    String bitmapPath = null;
    String barenessBitmapPath = null;

    BarenessDetect barenessDetect;
    DataRecycle dataRecycle;
    int maxDataRecycleFrames = 0;
    MRecorderActions.OnMMCVModelUploadListener mmcvModelUploadListener = null;
    MRecorderActions.OnBarenessCheckListener onBarenessCheckListener = null;
    MRecorderActions.OnMMCVModelUploadListener barenessUploadListener = null;

    /**
     * Messages read imageBuffer when handled, so a newer frame copied in before then is the one
     * processed.
     */
    class ImageProcessHandler extends Handler {
        public static final int  MSG_DATA_RECYCLE = 1;
        public static final int  MSG_CHECK_BARENESS = 2;

        public ImageProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch ((msg.what)) {
                case MSG_DATA_RECYCLE:
                    // Uses the backing array of the heap buffer made in updateImageInfo.
                    doDataRecycle(imageBuffer.array());
                    break;
                case MSG_CHECK_BARENESS:
                    doBarenessCheck(imageBuffer.array());
                    break;
            }
        }
    }

    public ImageProcessManager() {
        // The worker thread lives until release quits it.
        imageProcessHandlerThread = new HandlerThread("VideoProcessThread");
        imageProcessHandlerThread.start();
        imageProcessHandler = new ImageProcessHandler(imageProcessHandlerThread.getLooper());
    }

    public void setMmcvModelUploadListener(MRecorderActions.OnMMCVModelUploadListener listener) {
        mmcvModelUploadListener = listener;
    }

    public void setOnBarenessCheckListener(MRecorderActions.OnBarenessCheckListener listener) {
        onBarenessCheckListener = listener;
    }


    public void setBarenessUploadListener(MRecorderActions.OnMMCVModelUploadListener listener) {
        barenessUploadListener = listener;
    }


    private byte[] getRawDataFromFile(String filePath) {
        FileInputStream fileInputStream = null;
        byte[] rawData = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            // available() is taken as the file length and read in one call.
            rawData = new byte[fileInputStream.available()];
            fileInputStream.read(rawData);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return rawData;
    }

    private boolean writeImageToFile(String filePath, byte[] data) {
        FileOutputStream fop = null;
        boolean ret = false;
        try {
            fop = new FileOutputStream(filePath);

            fop.write(data);
            fop.flush();
            fop.close();

            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public synchronized void release() {
        if (imageProcessHandlerThread != null) {
            // Quitting drops messages still queued.
            imageProcessHandlerThread.quit();
            imageProcessHandler = null;
            imageProcessHandlerThread = null;
        }

        if (null != dataRecycle) {
            dataRecycle.release();
            dataRecycle = null;
        }

    }

    public synchronized void updateImageInfo(int width, int height, int rotate, int restore, boolean isFront, int format) {
        imageHeight = height;
        imageWidth = width;
        rotateDegree = rotate;
        restorDegree = restore;
        this.isFront = isFront;
        imageFormate = format;

        // Holds width * height * 4 bytes, e.g. 640x480 gives 1,228,800. Incoming frames must fit,
        // or put throws BufferOverflowException.
        if (imageBuffer == null || imageBuffer.capacity() != imageWidth * imageHeight * 4) {
            imageBuffer = ByteBuffer.allocate(imageWidth * imageHeight * 4);
        }
    }

    public synchronized boolean initBarenessDetect(String path) {
        boolean ret = false;
        if (path != null) {
            byte[] rawData = getRawDataFromFile(path);
            // Loads only when no detector exists; a second call returns false and keeps the
            // current one.
            if (rawData != null && barenessDetect == null) {
                barenessDetect = new BarenessDetect();
                ret = barenessDetect.loadModel(rawData);
                if (!ret) {
                    barenessDetect = null;
                }
            }
        }
        return ret;
    }

    public synchronized void setBarenessUploadFilePath(String path) {
        if (path != null) {
            barenessBitmapPath = path;
        }
    }

    public synchronized boolean initDataRecycle(String path, String bitmapPath, int maxDataRecycleFrames) {

        boolean ret = false;
        if (path != null && bitmapPath != null) {
            // The output folder and frame quota are stored even when loading fails or a model
            // already exists.
            this.bitmapPath = bitmapPath;
            byte[] rawData = getRawDataFromFile(path);
            if (rawData != null && dataRecycle == null) {
                dataRecycle = new DataRecycle();
                ret = dataRecycle.loadModel(rawData);
                if (!ret) {
                    dataRecycle = null;
                }
            }

            this.maxDataRecycleFrames = maxDataRecycleFrames;
        }

        return ret;
    }

    public synchronized void doImageProcess(byte[] image) {
        boolean sendRecycleMsg = false;
        // Each counter advances only while its detector is present and, for recycling, while quota
        // remains.
        if (dataRecycle != null && maxDataRecycleFrames > 0) {
            if (dataRecycleInterval == 0) {
                ((Buffer) imageBuffer).rewind();
                imageBuffer.put(image);
                ((Buffer) imageBuffer).rewind();
                imageProcessHandler.sendMessage(imageProcessHandler.obtainMessage(ImageProcessHandler.MSG_DATA_RECYCLE));
                dataRecycleInterval = DataRecycleCheckInterval;
                sendRecycleMsg = true;
            } else {
                dataRecycleInterval--;
            }
        }
        if (barenessDetect != null) {
            if (barenessCheckInterval == 0) {
                // When both checks fire on the same frame, the frame is copied once.
                if (!sendRecycleMsg) {
                    ((Buffer) imageBuffer).rewind();
                    imageBuffer.put(image);
                    ((Buffer) imageBuffer).rewind();
                }
                imageProcessHandler.sendMessage(imageProcessHandler.obtainMessage(ImageProcessHandler.MSG_CHECK_BARENESS));
                barenessCheckInterval = BarenessCheckInterval;

            } else {
                barenessCheckInterval--;
            }
        }
    }

    /**
     * type_ 1 counts down the repeat counter and type_ 0 resets it. Since type_ 1 is also
     * non-zero, every non-zero type_ reaches the save.
     */
    private void doFacialExpression(MMFrameInfo frame, MMParamsInfo params) {
        if (dataRecycle != null) {
            DataRecycleInfo info = new DataRecycleInfo();
            if (null != mmcvModelUploadListener) {
                mmcvModelUploadListener.onDataRecycleCalled();
            }

            boolean ret = dataRecycle.processFrame(frame.getFrame(), params.getParams(), info);
            if (ret && info.datum_buf_ != null && info.datum_buf_.length > 0) {
                if (mmcvModelUploadListener != null) {
                    mmcvModelUploadListener.onMMCVCheckStatus(info.type_);
                }

                if (maxDataRecycleFrames > 0) {
                    if (info.type_ == 1) {
                        nakedDataRecycleCheckTimes--;
                    } else if (info.type_ == 0) {
                        nakedDataRecycleCheckTimes = DataRecycleRepeatTimes;
                    }

                    if ((nakedDataRecycleCheckTimes == 0 && info.type_ == 1) || info.type_ != 0) {
                        // Name is score, "_", then type_ followed directly by the current millis.
                        String path = bitmapPath + "/" + info.score_ + "_" + info.type_ + System.currentTimeMillis() + ".jpg";

                        if (writeImageToFile(path, info.datum_buf_)) {
                            if (mmcvModelUploadListener != null) {
                                MMCVUploadModel model = new MMCVUploadModel();
                                model.score = info.score_;
                                model.type = info.type_;
                                model.path = path;

                                mmcvModelUploadListener.onMMCVModelUploadListener(model);
                                // The quota drops only after a file is written and a listener is
                                // present.
                                maxDataRecycleFrames--;
                            }
                        }

                        // The counter reaches zero only after three straight type_ 1 results, then
                        // restarts at 3.
                        nakedDataRecycleCheckTimes = (nakedDataRecycleCheckTimes != 0 ? nakedDataRecycleCheckTimes : DataRecycleRepeatTimes);

                    }
                }
            }
        }
    }

    private synchronized void doDataRecycle(byte[] image) {
        // Skipped once the quota is used up.
        if (maxDataRecycleFrames > 0) {
            MMFrameInfo frame = new MMFrameInfo();
            frame.setFormat(imageFormate);
            frame.setWidth(imageWidth);
            frame.setHeight(imageHeight);
            frame.setDataPtr(image);
            // Row step equals width, one byte per pixel per row.
            frame.setStep_(imageWidth);
            frame.setDataLen(image.length);

            MMParamsInfo params = new MMParamsInfo();
            params.setRotateDegree(rotateDegree);
            params.setRestoreDegree(restorDegree);
            params.setFlipedShow(isFront);
            params.setExpressionSwitch(true);

            doFacialExpression(frame, params);
        }
    }

    private synchronized boolean doBarenessCheck(byte[] image) {
        boolean ret = false;
        MMFrameInfo frame = new MMFrameInfo();
        frame.setFormat(imageFormate);
        frame.setWidth(imageWidth);
        frame.setHeight(imageHeight);
        frame.setDataPtr(image);
        frame.setDataLen(image.length);
        frame.setStep_(imageWidth);

        MMParamsInfo params = new MMParamsInfo();
        params.setRotateDegree(rotateDegree);
        params.setRestoreDegree(restorDegree);
        params.setFlipedShow(isFront);
        params.setExpressionSwitch(true);

        BarenessResult barenessResult = new BarenessResult();
        if (null != barenessDetect) {

            ret = barenessDetect.processFrame(frame.getFrame(), params.getParams(), barenessResult);
            // A positive result notifies, optionally saves a snapshot, then releases the detector.
            // Further checks need startBarenessCheck.
            if (barenessResult.status == 1) {
                if (onBarenessCheckListener != null) {
                    onBarenessCheckListener.onBarenessChecked();
                }

                if (barenessBitmapPath != null) {
                    byte[] argbData = YuvEditor.getDefault().ConvertNV21ToARGB(image, imageWidth, imageHeight);
                    ByteBuffer bitmapBuffer = ByteBuffer.wrap(argbData).order(ByteOrder.BIG_ENDIAN);
                    ((Buffer) bitmapBuffer).position(0);

                    Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(bitmapBuffer);

                    Matrix matrix = new Matrix();
                    // Rotated by the restore angle so the saved image is upright.
                    matrix.postRotate(restorDegree);

                    Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);

                    String path = barenessBitmapPath + "/" + System.currentTimeMillis() + ".jpg";
                    boolean writeRet = ImageUtils.saveImage(resultBitmap, 70, new File(path));
                    if (true == writeRet) {
                        if (barenessUploadListener != null) {
                            MMCVUploadModel model = new MMCVUploadModel();
                            // Bareness uploads always carry score 0 and type 1.
                            model.score = 0;
                            model.type = 1;
                            model.path = path;

                            barenessUploadListener.onMMCVModelUploadListener(model);
                        }
                    }
                }

                barenessDetect.release();
                barenessDetect = null;
            }
        }

        return ret;
    }

    public void startBarenessCheck(String path) {
        if (path != null) {
            // Does nothing when a detector is already loaded.
            initBarenessDetect(path);
        }
    }

    public synchronized void stopBarenessCheck() {
        if (null != barenessDetect) {
            barenessDetect.release();
            barenessDetect = null;
        }
    }

}
