/*
 * Burns an image watermark, either a single PNG or a folder of numbered frames, into a video using
 * MomoProcess and a StickerAdjustFilter. initOverlayEx must be called before start, because
 * waterMark first reads the source's video width, height and frame rate and sizes the processing
 * config from them. The sticker is placed by its centre at the given position from the top-left
 * corner. Playback position callbacks then move it to the mirrored position from the bottom-right
 * corner once enough progress has passed. Process progress and completion go to the IOverlayEx
 * listener.
 */
package com.dorviria.live.editer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.Size;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.EffectModel;
import com.talvetra.moment.recorder.MomoProcess;
import com.dorviria.mcamera.mask.Sticker;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.dorviria.mcamera.mask.delegate.ImageDelegateProvider;

import java.io.File;
import java.io.IOException;

public class OverlayEx2
{
    /**
     * Playback position of the last sticker move; -1 until the first position callback.
     */
    private long mLogoTime = -1;
    private StickerAdjustFilter mStickerAdjustFilter;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mWaterWidth;
    private int mWaterHeiht;
    private int mPosX;
    private int mPosY;

    private IOverlayEx mStatusListener = null;
    private Sticker sticker = null;
    private Bitmap mWatermarkImage = null;
    private String mInputFile;
    private String mOutputFile;
    private int mFrameRate = 30;
    /**
     * Ensures the top-left placement is applied on the first position callback only.
     */
    private boolean mFistProcess = true;

    private final static boolean VERBOSE = false;
    private static final String TAG = "OverlayEx";

    public OverlayEx2(IOverlayEx listener) {
        mStatusListener = listener;
    }

    /**
     * Only stores paths and offsets; nothing is opened until start.
     */
    public void initOverlayEx(String inputFile, String outputFile, int posx, int posy)
    {
        mInputFile = inputFile;
        mOutputFile = outputFile;
        mPosX = posx;
        mPosY = posy;
    }

    public void start(String watermark)
    {
        waterMark(watermark, "", "", true);
    }

    /**
     * Silently returns when the folder is missing, empty or its first frame file cannot be
     * decoded; waterMark repeats these checks itself.
     */
    public void start(String folderPath, String folderPreName)
    {
        File file = new File(folderPath + "/" + folderPreName);
        int filesCount = 0;
        if (file != null && file.isDirectory())
        {
            // Every entry in the folder is counted as one animation frame.
            filesCount = file.listFiles().length;
        }
        if (filesCount <= 0) {
            return;
        }
        // Frames are expected as folderPath/prefix/prefix_000.png and onward; frame 000 fixes the
        // sticker size.
        mWatermarkImage = decodeBitmapFromResource(String.format("%s/%s/%s_000.png", folderPath, folderPreName,folderPreName));
        if (mWatermarkImage == null)
            return;
        waterMark("", folderPath, folderPreName, false);
    }

    /**
     * Returns false when the input cannot be opened or the image is missing or undecodable; on
     * true, processing has started and runs asynchronously.
     */
    protected boolean waterMark(String path, String folderPath, String folderPreName, boolean isSingle)
    {

        if (!initInputFile(mInputFile))
            return false;
        int filesCount = 0;
        if (isSingle){

            filesCount = 1;
            mWatermarkImage = decodeBitmapFromResource(path);
        }
        else
        {
            File file = new File(folderPath + "/" + folderPreName);


            if (file != null && file.isDirectory())
            {
                filesCount = file.listFiles().length;
            }
            if (filesCount <= 0)
                return false;
            mWatermarkImage = decodeBitmapFromResource(String.format("%s/%s/%s_000.png", folderPath, folderPreName,folderPreName));
        }

        if (mWatermarkImage == null)
            return false;

        // Visual, encode and target sizes all equal the source video's size, so the output keeps
        // the input resolution.
        MRConfig configs = MRConfig.obtain();
        configs.setVisualSize(new Size(mDisplayWidth, mDisplayHeight));
        configs.setEncodeSize(new Size(mDisplayWidth, mDisplayHeight));
        configs.setTargetVideoSize(new Size(mDisplayWidth, mDisplayHeight));
        configs.setUseDefaultEncodeSize(true);
        configs.setVideoFPS(mFrameRate);
        MomoProcess process = new MomoProcess(configs);

        EffectModel model = new EffectModel();
        model.setMediaPath(mInputFile);
        process.prepare(null, EffectModel.toEffectCmd(model), mOutputFile , false);

        sticker = new Sticker();
        sticker.setDuration(99999999999L);
        sticker.setAlwaysShow(true);
        sticker.setShowTop(true);
        sticker.setStickerType("0");
        int stickerImageWidth;
        int stickerImageHeight;
        // A single image counts as one frame.
        sticker.setFrameNumber(filesCount);

        stickerImageWidth = (int) (1F * mWatermarkImage.getWidth());
        stickerImageHeight = (int) (1F * mWatermarkImage.getHeight());

        sticker.setImageWidth(stickerImageWidth);
        sticker.setImageHeight(stickerImageHeight);
        if (isSingle)
        {
            ImageDelegateProvider imageDelegateProvider = new ImageDelegateProvider()
            {
                @Override
                public Bitmap getRealBitmap()
                {
                    return mWatermarkImage;
                }
            };
            sticker.setImageProvider(imageDelegateProvider);
        }
        else
        {
            sticker.setImageFolderPath(folderPath);
            sticker.setImagePreName(folderPreName);
        }
        // sticker type 3: logo
        sticker.setType(3);
        // Offsets place the sticker's centre: a 200x80 image at position (20, 10) is centred at
        // (120, 50).
        sticker.setOffsetX(stickerImageWidth / 2 + mPosX);
        sticker.setOffsetY(stickerImageHeight / 2 + mPosY);

        mStickerAdjustFilter = new StickerAdjustFilter(null);
        mStickerAdjustFilter.enableLogo();
        mStickerAdjustFilter.addSticker(sticker);
        process.setOnPlayingListener(new MomoProcess.OnPlayingPositionListener() {
            int intervalTime = 5 * 1000;
            @Override
            public void onPlaying(long progess) {
                if (mLogoTime < 0) {
                    mLogoTime = progess;
                }
                int stickerImageWidth;
                int stickerImageHeight;
                stickerImageWidth = (int) (1F * mWatermarkImage.getWidth());
                stickerImageHeight = (int) (1F * mWatermarkImage.getHeight());
                // Once progress has moved more than 5000 past mLogoTime, the sticker goes to the
                // mirrored corner: on a 720x1280 frame with the example above that is (600, 1230).
                // Later intervals reapply those same offsets.
                if (progess - mLogoTime > intervalTime) {
                    mLogoTime = progess;
                    sticker.setOffsetX(mDisplayWidth - stickerImageWidth / 2 - mPosX);
                    sticker.setOffsetY(mDisplayHeight - stickerImageHeight / 2 - mPosY);
                    mStickerAdjustFilter.addSticker(sticker);
                }else if (mFistProcess){
                    sticker.setOffsetX(stickerImageWidth / 2 + mPosX);
                    sticker.setOffsetY(stickerImageHeight / 2 + mPosY);
                    mStickerAdjustFilter.addSticker(sticker);
                    mFistProcess = false;
                }
            }
        });

        process.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            @Override
            public void onProcessProgress(float progess) {
                if (mStatusListener != null){
                    // Progress arrives as a fraction and is scaled and truncated, so 0.456 is
                    // reported as 45.
                    mStatusListener.onOverlayProgress((int)(progess*100));
                }
                Log.e(TAG, "onProcessProgress: "+ progess *100 );
            }

            @Override
            public void onProcessFinished() {
                if (mStatusListener != null){
                    mStatusListener.onOverlayFinish();
                }
                Log.e(TAG, "onProcessFinished" );
            }
        });
        process.start();
        process.addFilters(mStickerAdjustFilter);
        return true;
    }

    /**
     * Returns null when the file cannot be decoded, which callers treat as a failure.
     */
    private Bitmap decodeBitmapFromResource(String path)
    {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * Returns false only when opening the source throws; the extractor is released in every case.
     */
    protected boolean initInputFile(String inputPath)
    {
        MediaExtractor extractor = null;
        try
        {
            extractor = new MediaExtractor();
            extractor.setDataSource(inputPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // If several video tracks exist, the last one's dimensions and frame rate win;
                // missing keys leave width and height at their previous values and the frame rate
                // at 30.
                if (mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                        mDisplayWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    }
                    if (mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                        mDisplayHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                    if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        mFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        }
        catch (IOException ioe)
        {
            Log4Cam.e(TAG, ioe.getMessage());
            return false;
        }
        finally
        {
            if (extractor != null) {
                extractor.release();
            }
        }
        return true;
    }
}
