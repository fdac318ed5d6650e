/*
 * Burns a watermark image into the video track of an MP4 file and writes the result to a new file,
 * copying audio samples through unchanged. start picks an encoder color format and runs doWork on
 * a worker thread; doWork demuxes samples, feeds video samples to a VideoDecode created on first
 * use, and writes all other samples straight to Mp4MuxerWrapper. Each decoded frame arrives in
 * onDecodeFrame, which strips row padding, alpha-blends the watermark and hands the frame to a
 * VideoEncode created on first use. initInputImage has already converted the watermark to Y,
 * interleaved UV and an alpha plane. Encoded frames come back through onEncodeFrame into the
 * muxer, whose video track is added and started only in onEncodeFormatChange, and shared fields
 * such as mDecFormat, mStride, the video size and mCurrentPts carry state between these callbacks.
 */
package com.dorviria.live.editer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.core.glcore.util.Log4Cam;
import com.talvetra.baseutil.hw.CodecManager;
import com.talvetra.moment.mediautils.Mp4MuxerWrapper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class OverlayEx implements IDecodeVideoFrameAvailable , IEncodeVideoFrameAvailable, Runnable{

    private static final String TAG   = "OverlayEx";
    /**
     * Floor for the sample read buffer in doWork; any track whose format gives a larger
     * KEY_MAX_INPUT_SIZE raises it.
     */
    private static final int MAX_FRAMEBUFFER = 320  * 720;

    /**
     * Top-left corner of the watermark in luma pixels for the first position; the chroma loops use
     * half of each value.
     */
    private int mPosX,mPosY;
    /**
     * Watermark size in pixels. initOverlayEx sets it, but initInputImage overwrites it with the
     * decoded image's own size, and every blend loop and offset into mImageBuffer depends on it.
     */
    private int mWaterWidth,mWaterHeiht;

    private String mInputFile;
    private String mOutputFile;

    /**
     * Size from the source video track's format; it sizes the decoder and encoder and bounds the
     * rows copyYuv keeps.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    
    private int mFrameRate = 30;
    /**
     * Largest KEY_DURATION among video tracks, in microseconds; while it stays 0, getPorgress
     * returns 0.
     */
    private long mDuration = 0;

    /**
     * Row stride of the decoder output in bytes, worked out once by getStrideFromBuffer and
     * reused; 0 or less means frames are passed on without removing padding.
     */
    private int mStride = 0;
    /**
     * Codec-specific data copied from the video track's csd-0 and csd-1 entries and handed to the
     * decoder.
     */
    private ByteBuffer mSps = null;
    private ByteBuffer mPps = null;

    private String     mImageFile;
    /**
     * Watermark as Y plane, interleaved UV and an alpha plane, w*h*5/2 bytes, built by
     * initInputImage and read by the blend loops in onDecodeFrame.
     */
    private ByteBuffer mImageBuffer = null;

    private VideoDecode mVDecode = null;
    /**
     * Last format the decoder reported. copyYuv and getStrideFromBuffer read width, height, stride
     * and slice height from it, so it must be set before the first decoded frame is processed.
     */
    private MediaFormat mDecFormat = null;


    private VideoEncode mVEncode = null;

    private Mp4MuxerWrapper mMuxerWrapper = null;
    /**
     * Muxer track indices: audio is added in doWork before any sample is read, video only once the
     * encoder reports its format.
     */
    private int mAuidoTrackIndex = -1;
    private int mVideoTrackIndex = -1;

    private boolean     mReadFinish = false;
    /**
     * Encoder input color format chosen by start, either YUV420Planar or YUV420SemiPlanar; it
     * selects the chroma blend branch.
     */
    private int         mColorFormat = -1;
    private boolean     mInitDecode  = false;
    private boolean     mInitEncode  = false;

    /**
     * Frame size used for blending: the display size when the encoder starts, then the size taken
     * from the encoder's output format.
     */
    private int         mVideoWidth;
    private int         mVideoHeight;
    /**
     * Timestamp of the latest encoded frame, in microseconds, used for progress.
     */
    private long        mCurrentPts;

    //回调监听
    private IOverlayEx            mStatusListener = null;

    Thread mThread = null;

    public OverlayEx(IOverlayEx l){
        mStatusListener = l;
    }

    /**
     * Stores the paths and placement. Call it before start, since the worker reads these fields.
     * The watermark size given here is replaced by the image size once the image is decoded.
     */
    public void initOverlayEx(String input, String image, String output, int posx, int posy, int ww, int wh){
        mInputFile  = input;
        mImageFile  = image;
        mOutputFile = output;
        mPosX       = posx;
        mPosY       = posy;
        mWaterWidth = ww;
        mWaterHeiht = wh;
    }

    /**
     * Chooses the color format on the calling thread first; when none fits, it reports the error
     * and returns false without starting the worker.
     */
    public boolean start(){
        mColorFormat = getSupportColorFormat();
        if(mColorFormat < 0){
            if(mStatusListener != null){
                //相应回调
                mStatusListener.onOverlayError(OverlayExType.OVERLAY_NO_SUPPROT_ENCODE_CODEC,"设备不支持编码颜色格式");
            }

            return false;
        }else{
            Log.e(TAG,"start: ColorFormat ："+mColorFormat);
        }

        mThread = new Thread(this,TAG);
        mThread.start();

        return true;
    }

    public void stop(){

        if( mThread == null )
        {
            return;
        }

        try {
            // Waits at most 500 ms for the worker; if it has ended, stops the decoder, encoder and
            // muxer. doWork also stops them itself when it completes.
            mThread.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if( mThread.isAlive() )
        {
            return;
        }

        if( mVDecode != null ) mVDecode.stopDecode();
        if( mVEncode != null ) mVEncode.stopEncode();
        if( mMuxerWrapper != null ) mMuxerWrapper.stopMuxing();

        Log.e(TAG,"stop:");
    }

    /**
     * Counts encoded frames so that onEncodeFrame reports progress on every tenth one.
     */
    private int frame_index = 0;
    /**
     * Percent done from the last encoded timestamp over the track duration: 15,000,000 us of a
     * 60,000,000 us track gives 15000000*100/60000000 = 25. Before the first encoded frame, or
     * with an unknown duration, it returns 0.
     */
    public int getPorgress(){
        int p = 0 ;
        if(mCurrentPts > 0 && mDuration > 0){
            p = (int)(mCurrentPts * 100 / mDuration);
        }

        Log.e(TAG,"getPorgress: "+p);

        return p;
    }

    @Override
    public void run() {

        doWork();
    }

    /**
     * Returns -1 when the extractor, the watermark image or the muxer cannot open, -2 with no
     * video track, and 0 after finishing.
     */
    protected  int doWork(){

        Log.e(TAG,"===========doWork: OverLay Start=============");
        MediaExtractor extractor = null;

        try {
            // The extractor is built before the input is opened, so a failed open only needs it
            // released.
            extractor = new MediaExtractor();
            extractor.setDataSource(mInputFile);

        } catch (IOException e) {
            Log4Cam.e(TAG,e.getMessage());
            extractor.release();
            return -1;
        }

        Log.e(TAG, "MediaExtractor start ===========");

        MediaFormat audioFormat = null;
        boolean     hasAudioTrack = false;
        boolean     hasVideoTrack = false;

        int videoTrackIndex = -1;
        int maxInputSize = MAX_FRAMEBUFFER;

        // Every video and audio track is selected. When there are several of one kind, the last
        // one seen supplies the video size, codec data and track index, or the audio format.
        for( int index = 0; index < extractor.getTrackCount(); index++)
        {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The read buffer must hold the largest sample of any selected track, audio included,
            // since both kinds are read into the same buffer.
            if( format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) )
            {
                maxInputSize = Math.max(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
            if( mime.startsWith("video/") )
            {
                extractor.selectTrack(index);
                if( format.containsKey(MediaFormat.KEY_WIDTH) )
                {
                    mDisplayWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                }

                if( format.containsKey(MediaFormat.KEY_HEIGHT) )
                {
                    mDisplayHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                }

                if( format.containsKey(MediaFormat.KEY_FRAME_RATE) )
                {
                    mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }

                if(format.containsKey(MediaFormat.KEY_DURATION)){
                    long d = format.getLong(MediaFormat.KEY_DURATION);
                    mDuration = Math.max(mDuration,d);
                }

                //读取sps,pps数据
                if( format.containsKey("csd-0") )
                {
                    // Copies the bytes between the entry's position and limit into an owned
                    // buffer; flip then sets position 0 and limit to the copied length, so the
                    // decoder sees exactly those bytes.
                    ByteBuffer tmp = format.getByteBuffer("csd-0");
                    mSps = ByteBuffer.allocate(tmp.limit());
                    mSps.put(tmp);

                    mSps.flip();
                }

                if( format.containsKey("csd-1") )
                {
                    ByteBuffer tmp = format.getByteBuffer("csd-1");
                    mPps = ByteBuffer.allocate(tmp.limit());
                    mPps.put(tmp);

                    mPps.flip();
                }

                Log.e(TAG, "Demux Get Video Track " + mime + "<width:>" + mDisplayWidth + "<height:>" + mDisplayHeight + "==========");

                hasVideoTrack = true;
                videoTrackIndex = index;
            }
            else if( mime.startsWith("audio/"))
            {
                extractor.selectTrack(index);
                audioFormat = extractor.getTrackFormat(index);
                hasAudioTrack = true;
                Log.e(TAG, "Demux Get Audio Track " + mime + "==========");
            }
        }

        if( !hasVideoTrack )
        {
            Log.e(TAG,"doWork: Have No Video Track");
            extractor.release();
            return -2;
        }

        // The watermark is decoded only once; a second run reuses mImageBuffer.
        if( mImageBuffer == null && !initInputImage() )
        {
            Log.e(TAG,"doWork: Watermark image cannot be decoded");
            if(mStatusListener != null){
                mStatusListener.onOverlayError(OverlayExType.OVERLAYEX_OPEN_IMAGE_ERROR,"水印图片无法读取");
            }
            extractor.release();
            return -1;
        }

        int nTrackCount = 2;
        if( hasAudioTrack )
        {
            nTrackCount = 3;
        }

        try {
            // The muxer is opened only after the video track and the watermark are confirmed, so
            // the earlier failures return before it exists.
            mMuxerWrapper = new Mp4MuxerWrapper( mOutputFile , nTrackCount);
        } catch (IOException e) {
            Log.e(TAG, String.format("InitWrapper URL:%s  new Mp4MuxerWrapper Error :%s", mOutputFile, e.toString()));
            mMuxerWrapper = null;
            extractor.release();
            return -1;
        }

        Log.e(TAG,"doWork: Mux init");

        MediaCodec.BufferInfo bufferInfo = new  MediaCodec.BufferInfo();;

        //先添加音轨
        mAuidoTrackIndex = mMuxerWrapper.addMediaTrack(audioFormat, 1);
        Log.e(TAG,"doWork: Mux Add Audio Track");

        mReadFinish = false;

        // Every compressed sample, audio or video, is read into this buffer of at least 230,400
        // bytes.
        ByteBuffer readBuffer = ByteBuffer.allocate(maxInputSize);
        long  presentionTime = 0;
        // readSampleData returns a negative size at end of stream, which ends the loop; the code
        // takes readBuffer.limit() after the read as the sample length.
        while( extractor.readSampleData(readBuffer,0) >= 0 )
        {
            int nTrackIndex = extractor.getSampleTrackIndex();
            presentionTime = extractor.getSampleTime();

            // Video samples go through decode, blend and encode and reach the muxer later through
            // onEncodeFrame; every other selected sample is written straight to the audio track
            // with its own time and flags.
            if( nTrackIndex == videoTrackIndex )
            {
                overlayImage(readBuffer,presentionTime);
            }
            else
            {
                bufferInfo.presentationTimeUs = presentionTime;
                bufferInfo.size = readBuffer.limit();
                bufferInfo.offset = 0;
                bufferInfo.flags = extractor.getSampleFlags();
                mMuxerWrapper.writeSampleData(mAuidoTrackIndex,readBuffer, bufferInfo);
            }

            // clear resets position and limit so the next read starts at offset 0 with full
            // capacity.
            readBuffer.clear();
            extractor.advance();
        }

        mReadFinish = true;
        // An empty call, with a time just past the last sample read, follows the final sample to
        // the decoder; presentionTime holds the last sample of either track here.
        mVDecode.decodeFrame(null,0,0,presentionTime + 1);

        Log.e(TAG,"doWork: Finish");

        extractor.release();
        // Stops decoder, encoder and muxer in pipeline order after input ends, then notifies the
        // listener.
        mVDecode.stopDecode();
        mVEncode.stopEncode();
        mMuxerWrapper.stopMuxing();

        if(mStatusListener != null){
            //相应回调
            mStatusListener.onOverlayFinish();
        }

        return 0;
    }

    /**
     * Creates and starts the decoder on the first video sample, using the display size, codec data
     * and chosen color format, with this object as its callback target. Returns 1 when the sample
     * was queued, -1 when the decoder could not be set up, and -2 when queuing failed.
     */
    protected  int overlayImage(ByteBuffer data,long presentTime){

        if( mVDecode == null )
        {
            mVDecode = new VideoDecode();
            if( !mVDecode.initVideoDecode(null ,  mDisplayWidth , mDisplayHeight , mSps , mPps , mColorFormat,this) )
            {
                Log.e(TAG, "overlayImage: initVideoDecode Error");
                mInitDecode = false;
                return -1;
            }
            else
            {
                mInitDecode = true;
            }

            mVDecode.startDecode();

            Log.e(TAG, "overlayImage: start decode  ===== ");
        }

        // A failed setup leaves mVDecode non-null, so later samples land here and return -1
        // instead of retrying.
        if( !mInitDecode )
        {
            Log.e(TAG, "overlayImage: Decode init Error");
            return -1;
        }

        // The sample is passed as the backing array of the heap buffer doWork allocated, from 0 to
        // its limit.
        if( !mVDecode.decodeFrame(data.array(),0,data.limit(),presentTime) )
        {
            Log.e(TAG, "overlayImage: decodeFrame Error");
            return -2;
        }

        return 1;
    }


    @Override
    public void onDecodeFrame(ByteBuffer decodeData, MediaCodec.BufferInfo bufferInfo) {

        long ts = System.currentTimeMillis();

        // The encoder is created on the first decoded frame. A failed setup leaves mVEncode set
        // and mInitEncode false, so every later frame is dropped at the next check.
        if( mVEncode == null )
        {
            mVEncode = new VideoEncode();
            // Encodes at the display size and source frame rate, with a bitrate of 1200000 and the
            // same color format given to the decoder.
            if( !mVEncode.initVideoEncode(mDisplayWidth , mDisplayHeight ,  mFrameRate , 1200000 , 1,mColorFormat, this) )
            {
                Log.e(TAG, "onDecodeFrame: Encode Create Error ===================");
                mInitEncode = false;
                return;
            }
            else
            {
                mInitEncode = true;
                mVideoWidth = mDisplayWidth;
                mVideoHeight = mDisplayHeight;
            }

            mVEncode.startEncode();

            Log.e(TAG, "onDecodeFrame: Encode start, width:" + mVideoWidth+" mVideoHeight"+mVideoHeight+" mFrameRate:"+mFrameRate);
        }

        if( !mInitEncode )
        {
            Log.e(TAG,"onDecodeFrame: Create Encode Error 2");
            return;
        }

        if( mImageBuffer == null )
        {
            Log.e(TAG,"onDecodeFrame: Logo Image is null ======");
            return;
        }

        if( decodeData == null || decodeData.limit() <= 0 )
        {
            Log.e(TAG,"onDecodeFrame: data is empty"+decodeData);
            return;
        }

        ts = System.currentTimeMillis();

        // 每6秒在初始位置和右下角之间切换水印位置
        int alphaIndex=30;
        // Whole seconds divided by six; an odd result selects the bottom-right corner. For
        // example, 7,500,000 us gives 7/6 = 1, so bottom-right, and 13,000,000 us gives 2, so the
        // initial position.
        long tt= (bufferInfo.presentationTimeUs/1000000)/6;
        if (tt%2==1)
        {
            alphaIndex = 0;
        }
        int dstPosX = mPosX;
        int dstPosY = mPosY;
        if (alphaIndex==0){
            // Places the watermark with a 10-pixel margin from the right and bottom edges. It uses
            // the encoder's size: the display size until onEncodeFormatChange reports the output
            // size.
            dstPosX = mVideoWidth - mWaterWidth - 10;
            dstPosY = mVideoHeight - mWaterHeiht -10;
        }

        // copyYuv returns a heap copy, with row padding removed when a stride is known, so its
        // array can be indexed as width*height luma followed by chroma.
        ByteBuffer tmpBuf = copyYuv(decodeData);
        byte[] yuvData = tmpBuf.array();
        byte[] WaterDatas = mImageBuffer.array();
        //合成Y分量
        for(int h = 0; h < mWaterHeiht; h++){
            for(int w = 0; w < mWaterWidth ; w++){
                // The watermark rectangle has to fit inside the frame, because these indices are
                // not clipped.
                int dstIndex = (h + dstPosY) * mVideoWidth + dstPosX + w;
                int srcIndex = h * mWaterWidth + w;
                // Alpha comes from the plane that starts at w*h*3/2 in the watermark buffer.
                int tmpAlpha = WaterDatas[mWaterWidth * mWaterHeiht * 3 / 2 + srcIndex] & 0xff;
                float tmpFAl = tmpAlpha * 1.0f / 255.f;
                // Blends around the video black level 16. For frame luma 200, watermark luma 100
                // and alpha 128, tf is about 0.502, giving 184*0.498 + 84*0.502 + 16, about 149.8,
                // which is stored as 149. Alpha 255 yields the watermark value 100.
                yuvData[dstIndex] = (byte) ((int) (((yuvData[dstIndex] & 0xFF) - 16) * (1.0f - tmpFAl) + (((WaterDatas[srcIndex] & 0xFF) - 16) * tmpFAl) + 16) & 0xff);
            }
        }

        // In semi-planar frames the chroma follows the luma as U,V byte pairs, one pair per 2x2
        // block, and each chroma row is as wide in bytes as a luma row.
        if( mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar )
        {
            for(int h = 0;  h < mWaterHeiht / 2; h++){
                for(int w = 0; w < mWaterWidth / 2; w++){
                    int dstIndex = (h + (dstPosY / 2)) * (mVideoWidth / 2) + (dstPosX / 2) + w;
                    // h * mWaterWidth / 2 evaluates as (h*mWaterWidth)/2, so U_offset lands at row
                    // h of the watermark's interleaved chroma, where each row is mWaterWidth bytes
                    // long.
                    int srcIndex = (h * mWaterWidth / 2) + w;
                    int offset = mVideoWidth * mVideoHeight + dstIndex * 2;
                    int U_offset =  mWaterWidth * mWaterHeiht + srcIndex * 2;

                    // Each 2x2 block uses the alpha of its top-left pixel.
                    int tmpFAl = WaterDatas[mWaterHeiht * mWaterWidth * 3 / 2 + (h * 2) * mWaterWidth + w * 2] & 0xff;
                    float tf = tmpFAl * 1.0f / 255.0f;

                    int U_tmp = (yuvData[offset] & 0xFF);
                    int US_tmp = (WaterDatas[U_offset] & 0xFF);
                    // Chroma blends around the neutral value 128; alpha 0 leaves the frame value
                    // unchanged.
                    yuvData[offset] = (byte)((int)(((U_tmp - 128) * (1.0f - tf)) + ((US_tmp - 128) * tf) + 128) & 0xff);
                    offset++;
                    int V_tmp = (yuvData[offset] & 0xFF);
                    US_tmp = (WaterDatas[U_offset + 1] & 0xFF);
                    yuvData[offset] = (byte)((int)(((V_tmp - 128) * (1.0f - tf)) + ((US_tmp - 128) * tf) + 128) & 0xff);

                }
            }
        }
        else if( mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar )
        {
            for(int h = 0;  h < mWaterHeiht / 2; h++){
                for(int w = 0; w < mWaterWidth / 2; w++){
                    int dstIndex = (h + (dstPosY / 2)) * (mVideoWidth / 2) + (dstPosX / 2) + w;
                    int srcIndex = (h * mWaterWidth / 2) + w;
                    // Planar frames keep U and V in separate quarter-size planes. For 1280x720, U
                    // starts at 921,600 and V at 1280*720*5/4 = 1,152,000, while the watermark's
                    // source chroma stays interleaved.
                    int offset = mVideoWidth * mVideoHeight + dstIndex;
                    int offset2 = mVideoWidth * mVideoHeight * 5 / 4 + dstIndex;
                    int U_offset =  mWaterWidth * mWaterHeiht + srcIndex * 2;

                    int tmpFAl = WaterDatas[mWaterHeiht * mWaterWidth * 3 / 2 + (h * 2) * mWaterWidth + w * 2] & 0xff;
                    float tf = tmpFAl * 1.0f / 255.0f;
                    int U_tmp = (yuvData[offset] & 0xFF);
                    int US_tmp = (WaterDatas[U_offset] & 0xFF);
                    yuvData[offset] = (byte)((int)(((U_tmp - 128) * (1.0f - tf)) + ((US_tmp - 128) * tf) + 128) & 0xff);
                    int V_tmp = (yuvData[offset2] & 0xFF);
                    US_tmp = (WaterDatas[U_offset + 1] & 0xFF);
                    yuvData[offset2] = (byte)((int)(((V_tmp - 128) * (1.0f - tf)) + ((US_tmp - 128) * tf) + 128) & 0xff);
                }
            }
        }

        // Hands the whole blended buffer to the encoder with the decoder's timestamp.
        mVEncode.encodeFrame(yuvData,0,tmpBuf.limit(),bufferInfo.presentationTimeUs);
    }


    @Override
    public void onDecFormatChange(MediaFormat decFormat) {

        Log.e(TAG, "onDecFormatChange: " + decFormat);
        // Stored for copyYuv and getStrideFromBuffer, which read it while processing decoded
        // frames.
        mDecFormat = decFormat;
    }

    @Override
    public void onEncodeFormatChange(MediaFormat encFormat) {

        Log.e(TAG,"onEncodeFormatChange: add Video Track");
        // The encoder's output size replaces mVideoWidth and mVideoHeight, so the blend offsets of
        // later frames use it.
        int dw = encFormat.getInteger("width");
        int dh = encFormat.getInteger("height");

        mVideoWidth = encFormat.getInteger("width");
        mVideoHeight = encFormat.getInteger("height");

        Log.e(TAG,"onEncodeFormatChange: <dec width:>"+dw+"<dec Height>"+dh+"<dis Width>"+mDisplayWidth+"<dis height >"+mDisplayHeight);
        // The video track is added after the audio track from doWork, and muxing starts only now.
        mVideoTrackIndex = mMuxerWrapper.addMediaTrack(encFormat, 2);

        mMuxerWrapper.startMuxing();

        Log.e(TAG,"onEncodeFormatChange: start Mux.............");
    }

    @Override
    public void onDecodeFinish() {

        Log.e(TAG,"onDecodeFinish...........");
        // Passes an empty frame to the encoder, in the same way doWork makes an empty call to the
        // decoder after the last sample.
        mVEncode.encodeFrame(null,0,0,0);
    }

    @Override
    public void onEncodeFinish() {

        Log.e(TAG,"onEncodeFinish............");
    }

    //把编码后的数据回写文件
    @Override
    public void onEncodeFrame(ByteBuffer data,MediaCodec.BufferInfo info) {

        // Encoded video goes to the track index set in onEncodeFormatChange. A failed write is
        // logged, and its timestamp still counts toward progress.
        if( !mMuxerWrapper.writeSampleData(mVideoTrackIndex,data,info) )
        {
            Log.e(TAG,"onEncodeFrame: Error");
        }

        mCurrentPts = info.presentationTimeUs;

        // The post-increment makes the first encoded frame report and then every tenth one: counts
        // 0, 10, 20 and so on.
        if (frame_index++%10==0){
            if(mStatusListener != null){
                mStatusListener.onOverlayProgress(getPorgress());
            }
        }
    }

    // 将图片的RGB编码为YUV420SP
    protected synchronized boolean initInputImage() {
        // Returns false only when the image file cannot be decoded; otherwise it converts the
        // bitmap and stores the watermark size.
        Bitmap img = decodeBitmapFromResource();
        if( img == null )
        {
            return false;
        }

        int w = img.getWidth();
        int h = img.getHeight();

        mWaterWidth = w;
        mWaterHeiht = h;

        int[] argb = new int[w * h];
        img.getPixels(argb, 0, w, 0, 0, w, h);

        // Y takes w*h bytes, interleaved UV takes w*h/2 and alpha takes w*h, so 5/2 of the pixel
        // count in total; a 100x40 image needs 10,000 bytes.
        int yuvSize = w * h * 5 / 2;

        byte[] yuv = new byte[yuvSize];

        encodeYUV420SP(yuv, argb, w, h);

        // The buffer is allocated only on the first call and refilled afterwards; flip leaves
        // position 0 and limit at the data length.
        if( mImageBuffer == null )
        {
            mImageBuffer = ByteBuffer.allocate(yuv.length);
        }

        mImageBuffer.clear();
        mImageBuffer.put(yuv,0,yuv.length);
        mImageBuffer.flip();

        Log.e(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<initInputImage: "+mImageBuffer);

        return true;
    }

    /**
     * Decodes the file at mImageFile; BitmapFactory.decodeFile returns null when the file cannot
     * be decoded, and initInputImage turns that into failure.
     */
    private Bitmap decodeBitmapFromResource() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(mImageFile);
    }

    /**
     * Finds a power of two that keeps both halved dimensions at or above the request. For
     * 4000x3000 and a request of 1000x750, the halves are 2000 and 1500; the check passes at 1 and
     * 2, doubling to 4, fails there and returns 4.
     */
    private int calculateSampleSize(final BitmapFactory.Options options,
                                    final int reqWidth,
                                    final int reqHeight) {
        Log.i("========","calculateSampleSize reqWidth:"+reqWidth+",reqHeight:"+reqHeight);
        final int width = options.outWidth;
        final int height = options.outHeight;
        Log.i("========","calculateSampleSize width:"+width+",height:"+height);
        int inSampleSize = 1;
        final int halfWidth = width / 2;
        final int halfHeight = height / 2;
        while (halfWidth / inSampleSize >= reqWidth
                && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
            Log.i("========","calculateSampleSize inSampleSize:"+inSampleSize);
        }
        return inSampleSize;
    }

    private ByteBuffer[] RGB2YUV(ByteBuffer buffer ,int w,int h)
    {
        ByteBuffer[] yuvs = new ByteBuffer[3];
        ByteBuffer y = ByteBuffer.allocate(w*h);
        ByteBuffer u = ByteBuffer.allocate(w*h/4);
        ByteBuffer v = ByteBuffer.allocate(w*h/4);
        
        
        
        return null;
    }
    /**
     * Converts ARGB pixels with fixed-point BT.601 studio-range coefficients. White (255,255,255)
     * gives Y = ((220*255+128)>>8)+16 = 235, and U = V = 128.
     */
    private static void encodeYUV420SP(byte[] yuv420sp, int[] rgb, int width,
                                       int height) {
        // 输出布局：Y平面，其后UV交错，最后是Alpha平面
        final int inputWidth = width;
        final int inputHeight = height;
        // plane is the write cursor for interleaved UV, starting just after the Y plane.
        int plane = inputWidth * inputHeight;;

        int yIndex = 0;
        // uvIndex writes the alpha plane, which starts at w*h*3/2, after Y and the interleaved UV.
        int uvIndex = inputWidth * inputHeight * 3 / 2;
        int index = 0;
        for (int j = 0; j < inputHeight; j++) {
            System.out.print("\r\n");
            for (int i = 0; i < inputWidth; i++) {
                // The arithmetic shift gives a negative value for alpha 128 and above (0xFF000000
                // gives -1), but the & 0xFF on store restores 255.
                int a = (rgb[index] & 0xff000000) >> 24;
                int r = (rgb[index] & 0xff0000) >> 16;
                int g = (rgb[index] & 0xff00) >> 8;
                int b = (rgb[index] & 0xff) >> 0;

                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                yuv420sp[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255
                        : y));
                yuv420sp[uvIndex++] = (byte) (a & 0xFF);
                // U and V are sampled once per 2x2 block, at even rows and even pixel index. With
                // an even width, an even index means an even column, so each even row writes width
                // bytes of pairs.
                if( j % 2 == 0 )
                {
                    if (index % 2==0){
                        yuv420sp[plane++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                        yuv420sp[plane++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    }
                }

                index ++;
            }
        }
    }

    /**
     * Scans the AVC encoders listed by CodecManager and returns the first YUV420Planar format
     * found, or -1; semi-planar is not accepted here.
     */
    protected int CheckColorFormat()
    {
        CodecManager.Codec[] list = CodecManager.findEncodersForMimeType("video/avc");
        for (int type = 0; type < list.length; type++) {
            for (Integer format : list[type].formats) {
                int i = format.intValue();
                if( i == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar )
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Takes the first encoder in MediaCodecList that lists video/avc, then the first of its color
     * formats that is YUV420Planar or YUV420SemiPlanar, so the codec's own order decides between
     * the two.
     */
    private int getSupportColorFormat(){
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                int j = 0;
                for (; !isFound && j < type.length(); j++) {
                    if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        System.out.println("found");
                        isFound = true;
                        break;
                    }
                }
                if (isFound) {
                    codecInfo = info;
                    break;
                }
            }
        }

        // Find a color profile that the codec supports
        Log.e("AvcEncoder", "Found " + codecInfo.getName() + " supporting " + MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecCapabilities ccap = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        Log.e("AvcEncoder", "length-"+ccap.colorFormats.length + "==" + Arrays.toString(ccap.colorFormats));



        for (int i = 0; i < ccap.colorFormats.length ; i++) {
            if (ccap.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                    ccap.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                Log.e("AvcEncoder", "supported color format::" + ccap.colorFormats[i]);
                return  ccap.colorFormats[i];
            }
            else {
                Log.e("AvcEncoder", "unsupported color format " + ccap.colorFormats[i]);
            }
        }

        //如果没有检测到YUV420,返回-1,　不进行合成
        return -1;
    }

    /**
     * Returns the row stride of decoded frames and caches it in mStride. KEY_STRIDE wins when
     * positive; otherwise it assumes a buffer of stride*height*3/2 bytes, so 1,382,400 bytes at
     * height 720 gives 1,382,400*2/3/720 = 1280. When the size is not a multiple of the height, as
     * with 3,133,440 bytes at height 1080 (remainder 360), it returns 0.
     */
    public int getStrideFromBuffer(int size) {
        mStride = 0;
        int stride = mDecFormat.containsKey(MediaFormat.KEY_STRIDE) ? mDecFormat.getInteger(MediaFormat.KEY_STRIDE) : 0;
        if( stride > 0 )
        {
            mStride = stride;
        }
        else
        {
            int w = mDecFormat.getInteger(MediaFormat.KEY_WIDTH);
            int h = mDecFormat.getInteger(MediaFormat.KEY_HEIGHT);
            boolean hAlign = false;
            boolean wAlign = false;
            if( size % h == 0)
            {
                wAlign = true;
                mStride = size * 2 / 3 / h;
            }
            else
            {
                Log.e(TAG, "getStrideFromBuffer: The Height is Align By Value <>");
                hAlign = true;
            }

            if( hAlign )
            {
                mStride = 0;
            }
            else
            {
                if( wAlign )
                {
                    // These alignment checks only log which power of two the stride matches; the
                    // result is unchanged.
                    if( mStride == getAlignWidth(w,16) )
                    {
                        Log.e(TAG, "getStrideFromBuffer: align 16");
                    }
                    else if( mStride == getAlignWidth(w , 32))
                    {
                        Log.e(TAG,"getStrideFromBuffer: align 32");
                    }
                    else if( mStride == getAlignWidth(w,64) )
                    {
                        Log.e(TAG, "getStrideFromBuffer: align 64");
                    }
                    else if( mStride == getAlignWidth(w ,128) )
                    {
                        Log.e(TAG, "getStrideFromBuffer: align 128");
                    }
                }
            }
        }

        return mStride;
    }

    // 去掉解码输出的行对齐：先逐行拷贝Y，再逐行拷贝UV
    private ByteBuffer copyYuv(ByteBuffer src)
    {
        // Copies the decoder output into a heap buffer so its array can be indexed; the stride is
        // looked up on the first frame and then reused from mStride.
        ByteBuffer dst = ByteBuffer.allocate(src.limit());
        dst.put(src);
        dst.flip();

        if( mStride <= 0 )
        {
            getStrideFromBuffer(dst.limit());
        }

        // Without a stride, the copied frame goes on as it is, with no rows removed.
        if( mStride <= 0 )
        {
            ByteBuffer tmpbuffer = ByteBuffer.allocate(dst.limit());
            tmpbuffer.put(dst);
            tmpbuffer.flip();

            dst = tmpbuffer;
        }
        else
        {
            int w = mDecFormat.getInteger(MediaFormat.KEY_WIDTH);
            int h = mDecFormat.getInteger(MediaFormat.KEY_HEIGHT);
            int slice = mDecFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
            // Rows in the source luma plane are the larger of the slice height and the height
            // implied by the buffer size. For 1920x1080 with stride 1920 and slice height 1088, a
            // 3,133,440-byte buffer gives max(1088, 1088) = 1088, so chroma starts at 2,088,960.
            int dstH = Math.max(slice, dst.limit() * 2  / 3 / mStride);

            int decYuvSize = mStride * dstH * 3 / 2;

            ByteBuffer tmpBuf = ByteBuffer.allocate(decYuvSize);
            // Only mDisplayWidth bytes of each of mDisplayHeight rows are kept, so the output is
            // packed: 1920*1080*3/2 = 3,110,400 bytes in that example.
            for( int offset = 0 ; offset < mDisplayHeight ; offset++ )
            {
                int sDataOffset = mStride * offset;
                dst.position(sDataOffset);
                tmpBuf.put(dst.array(),sDataOffset,mDisplayWidth);
            }

            //U/V
            int uBase = dstH * mStride;

            // Each chroma row copies mDisplayWidth bytes of interleaved UV, stepping the source by
            // mStride bytes per row from dstH*mStride.
            for( int offset = 0 ; offset < mDisplayHeight / 2 ; offset++ )
            {

                int uDataOffset = uBase + mStride * offset;
                tmpBuf.put(dst.array(),uDataOffset,mDisplayWidth);

            }
            tmpBuf.flip();

            dst = tmpBuf;
        }

        return dst;
    }

    /**
     * Rounds width up to a multiple of align, which must be a power of two for the mask to work:
     * 1080 with 16 gives 1095 & ~15 = 1088.
     */
    private int getAlignWidth(int width,int align){
        int mask = align - 1;
        return (width + mask) & (~mask);
    }

}
