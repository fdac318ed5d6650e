/*
 * Reads audio rows from the device MediaStore and turns them into MusicItemModel objects.
 * getMusics queries the external audio table and maps each row onto a new model, returning an
 * empty list when nothing comes back. getImagePath reads the path column of a URI's first row, and
 * getMusicUriById builds the URI of a single row. No state is kept between calls.
 */
package com.talvetra.molive.kuso.gui.edit.music.utils

import android.content.ContentUris
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import com.talvetra.molive.kuso.api.bean.MusicItemModel

import java.util.ArrayList

class MusicLoader {

    /**
     * Recomputed by the getter on each access.
     */
    private val contentUri: Uri
        get() = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no row.
     */
    fun getImagePath(context: Context, uri: Uri): String? {
        var imagePath: String? = null
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return imagePath
    }
    fun getMusics(context: Context): ArrayList<MusicItemModel> {
        val musics = ArrayList<MusicItemModel>()
        // Rescan external storage so newly added audio files show up in the query
        MediaScannerConnection.scanFile(context, arrayOf(Environment.getExternalStorageDirectory().absolutePath), null,
                null)
        // Every column looked up with getColumnIndexOrThrow below must appear in this list, or
        // that call throws IllegalArgumentException.
        val projection = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA)
        val sortOrder = MediaStore.Audio.Media.TITLE_KEY
        val cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                null, null, sortOrder)
        // A null cursor and an empty result both leave musics empty.
        if (cursor == null) {
            Log.d("MusicLoader", "Music Loader cursor == null.")
        } else if (!cursor.moveToFirst()) {
            Log.d("MusicLoader", "Music Loader cursor.moveToFirst() returns false.")
            cursor.close()
        } else {
            // Indices are resolved once before the loop, and the model's title comes from
            // DISPLAY_NAME, not TITLE.
            val titleColumn = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.DISPLAY_NAME)
            val bookColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val durationColumn = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Media.DURATION)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
            val artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            val albumId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
            // This is a do-while because moveToFirst already sits on the first row, and a plain
            // while on moveToNext would skip it.
            do {
                val title = cursor.getString(titleColumn)
                val book = cursor.getString(bookColumn)
                val id = cursor.getLong(idColumn)
                val duration = cursor.getInt(durationColumn)
                val size = cursor.getInt(sizeColumn)
                val artist = cursor.getString(artistColumn)
                val data = cursor.getString(dataColumn)
                val aId = cursor.getInt(albumId)
                val item = MusicItemModel()
                item.album = book
                // Duration is widened from Int to Long, while the Long id is narrowed to Int for
                // localMusicId.
                item.length = duration.toLong()
                item.size = size
                item.localMusicId = id.toInt()
                item.title = title
                item.artist = artist
                item.path = data
                item.albumId = aId
                musics.add(item)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return musics
    }

    /**
     * For example, id 42 yields EXTERNAL_CONTENT_URI with /42 appended.
     */
    fun getMusicUriById(musicId: Long): Uri {
        return ContentUris.withAppendedId(contentUri, musicId)
    }
}
