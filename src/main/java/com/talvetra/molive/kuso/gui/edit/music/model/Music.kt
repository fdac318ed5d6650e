/*
 * Describes one local audio file and makes it a Parcelable. The secondary constructor, reached
 * through CREATOR, rebuilds an instance by reading fields in the same order writeToParcel wrote
 * them, so the two lists must change together. toString prints every property.
 */
package com.talvetra.molive.kuso.gui.edit.music.model

import android.os.Parcel
import android.os.Parcelable

class Music() : Parcelable{

    var localMusicId: Int            = 0
    var size                        = 0
    var avgBitrate                  = 0

    var length: Long                = 0L

    var path                        : String?         = null
    var name                        : String?         = null
    var title                       : String?         = null
    var albumId                     : Int             = 0
    var album                       : String?         = null
    var fileName                    : String?         = null
    var artist                      : String?         = null

    /**
     * Writes eight fields: three ints, then the length as a long, then four strings. albumId,
     * fileName and artist are not written, so after unparcelling they keep their initial values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(localMusicId)
        parcel.writeInt(size)
        parcel.writeInt(avgBitrate)
        parcel.writeLong(length)
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(album)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in exactly the written order, because Parcel data has no field names; any
     * mismatch shifts values into the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        localMusicId = parcel.readInt()
        size = parcel.readInt()
        avgBitrate = parcel.readInt()
        length = parcel.readLong()
        path = parcel.readString()
        name = parcel.readString()
        title = parcel.readString()
        album = parcel.readString()
    }

    override fun toString(): String {
        return "Music(id=$localMusicId, size=$size, avgBitrate=$avgBitrate, length=$length, path=$path, name=$name, title=$title, albumId=$albumId, album=$album, fileName=$fileName, artist=$artist)"
    }

    /**
     * It must be named CREATOR, because Android finds Parcelable creators by that field name.
     * newArray returns an array of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<Music> {
        override fun createFromParcel(parcel: Parcel): Music {
            return Music(parcel)
        }

        override fun newArray(size: Int): Array<Music?> {
            return arrayOfNulls(size)
        }
    }


}
