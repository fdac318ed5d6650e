// Stands in for the album picker fork's MatisseActivity: a grid over MediaStore that returns the picked images or one video.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.extend.ImageItemListModel;
import com.zhihu.matisse.extend.LocalImageModel;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentRouter;
import unnamed.Matisse;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_ORIGINAL_ITEM = "extra_result_original_item";
    public static final String EXTRA_RESULT_SELECTION_IMAGE_LIST = "extra_result_selection_image_list";

    private static class Media {
        long id;
        String mime;
        String path;
        long size;
        long duration;
        int width;
        int height;
        boolean video;
        Uri uri;
    }

    private final List<Media> medias = new ArrayList<>();
    private final List<Media> selected = new ArrayList<>();
    private Matisse spec;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = Matisse.spec != null ? Matisse.spec : Matisse.from(this);
        if (spec.orientation != -1) setRequestedOrientation(spec.orientation);
        load();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        grid.setNumColumns(spec.spanCount);
        grid.setAdapter(new MediaAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Media media = medias.get(position);
            if (media.video) {
                if (selected.isEmpty()) finishWith(media);
                return;
            }
            if (selected.contains(media)) selected.remove(media);
            else if (selected.size() < spec.maxSelectable) selected.add(media);
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            updateDone();
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        done = new TextView(this);
        done.setGravity(Gravity.CENTER);
        done.setPadding(0, 32, 0, 32);
        done.setTextColor(Color.WHITE);
        done.setBackgroundColor(0xFFFF10D8);
        done.setOnClickListener(v -> {
            if (!selected.isEmpty()) finishWith(null);
        });
        root.addView(done);
        updateDone();
        setContentView(root);
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + spec.maxSelectable + ")");
        done.setEnabled(!selected.isEmpty());
    }

    private void load() {
        List<String> mimes = new ArrayList<>();
        boolean withVideo = false;
        for (MimeType type : spec.mimeTypes) {
            mimes.add(type.mimeTypeName);
            withVideo |= type.mimeTypeName.startsWith("video/");
        }
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, "duration", "width", "height",
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + (withVideo ? " IN (?,?)" : "=?");
        String[] args = withVideo
                ? new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}
                : new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, args, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Media media = new Media();
                media.id = cursor.getLong(0);
                media.mime = cursor.getString(1);
                media.path = cursor.getString(2);
                media.size = cursor.getLong(3);
                media.duration = cursor.getLong(4);
                media.width = cursor.getInt(5);
                media.height = cursor.getInt(6);
                media.video = cursor.getInt(7) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                if (media.mime == null || !mimes.contains(media.mime)) continue;
                if (!media.video && spec.filter != null && !spec.filter.accepts(media.width, media.height, media.size)) {
                    continue;
                }
                media.uri = ContentUris.withAppendedId(media.video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.id);
                medias.add(media);
            }
        }
    }

    /** A video alone, or (video null) the selected images. */
    private void finishWith(Media video) {
        Intent data = new Intent();
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        if (video != null) {
            data.putExtra(EXTRA_RESULT_ORIGINAL_ITEM,
                    new Item(video.uri, video.duration, video.width, video.height));
            uris.add(video.uri);
            paths.add(video.path);
        } else {
            ImageItemListModel list = new ImageItemListModel();
            for (Media media : selected) {
                LocalImageModel model = new LocalImageModel();
                model.path = media.path;
                model.w = media.width;
                model.h = media.height;
                model.type = MimeType.GIF.mimeTypeName.equals(media.mime) ? 1 : 0;
                list.mList.add(model);
                uris.add(media.uri);
                paths.add(media.path);
            }
            data.putExtra(EXTRA_RESULT_SELECTION_IMAGE_LIST, list);
        }
        if (spec.onSelectedListener != null) spec.onSelectedListener.onSelected(uris, paths);
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, data);
        } else {
            IntentRouter.getInstance().dispatch(this, data);
        }
        finish();
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public Object getItem(int position) {
            return medias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return medias.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(MatisseActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int side = parent.getWidth() / spec.spanCount;
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : 240));
            }
            Media media = medias.get(position);
            view.setPadding(6, 6, 6, 6);
            view.setBackgroundColor(selected.contains(media) ? 0xFFFF10D8 : media.video ? 0xFF393939 : Color.TRANSPARENT);
            spec.imageEngine.loadThumbnail(view, media.uri);
            return view;
        }
    }
}
