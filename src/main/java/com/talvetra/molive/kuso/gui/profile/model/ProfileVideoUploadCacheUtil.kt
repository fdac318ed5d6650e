/*
 * Persists a list of upload entries for each user as JSON in the user_preference store, under a
 * key made by appending the user id to a fixed prefix. addModel and removeModel each read the
 * current list through getCacheModel, change it and write the whole model back, while clearCache
 * resets the key to an empty JSON object. Every public method is synchronized on the companion, so
 * these read-modify-write cycles in this process run one at a time.
 */
package com.talvetra.molive.kuso.gui.profile.model

import com.talvetra.molive.kuso.api.bean.VideoItemModel

import java.util.concurrent.CopyOnWriteArrayList

import unnamed.PreferenceHelper
import unnamed.SimpleGson
import com.talvetra.mmutil.StringUtils

/**
 * Video UploadCache tool
 */
class ProfileVideoUploadCacheUtil {
    companion object {

        private fun modeltoJsonString(model: UploadCacheModel?): String? {
            // A null model is written as an empty JSON object rather than as null.
            return if (model == null) "{}" else SimpleGson.getInstance().toJson(model)
        }


        private fun jsonToModel(json: String?): UploadCacheModel? {
            // An empty string gives a fresh empty model instead of being parsed.
            return if (StringUtils.isEmpty(json)) UploadCacheModel() else SimpleGson.getInstance().fromJson(json, UploadCacheModel::class.java)
        }

        @Synchronized
        fun getCacheModel(userId: String?): UploadCacheModel? {
            val key = "upload_fail_model$userId"
            // A missing key reads as "{}", which parses to a model with an empty list.
            val json = PreferenceHelper.open("user_preference").getString(key, "{}")
            // An empty stored string returns null, so callers must handle that case.
            return if (StringUtils.isEmpty(json)) null else jsonToModel(json)
        }

        @Synchronized
        fun addModel(uploadModel: UploadListenerProfileModel, userId: String?) {
            val key = "upload_fail_model$userId"
            // This changes the caller's object itself, and the stored copy keeps remainingBytes at
            // 1.
            uploadModel.remainingBytes = 1
            var cacheModel = getCacheModel(userId)
            val model = VideoItemModel()
            model.isUploadItem = 1
            model.uploadModel = uploadModel
            // With nothing usable stored, the new entry starts a fresh list.
            if (cacheModel == null) {
                cacheModel = UploadCacheModel()
            }
            cacheModel.uploadList.add(model)
            PreferenceHelper.open("user_preference").put(key, modeltoJsonString(cacheModel) ?: "{}")
        }

        @Synchronized
        fun clearCache(userId: String?) {
            val key = "upload_fail_model$userId"
            PreferenceHelper.open("user_preference").put(key, "{}")
        }

        @Synchronized
        fun removeModel(uploadModel: UploadListenerProfileModel, userId: String?) {
            val localModel = getCacheModel(userId)
            val key = "upload_fail_model$userId"
            val uploadList = localModel?.uploadList

            // With nothing to filter, the stored value is reset to an empty object.
            if (uploadList == null || uploadList.isEmpty()) {
                PreferenceHelper.open("user_preference").put(key, "{}")
                return
            }

            // The copy can be iterated and changed at the same time, because the loop walks a
            // snapshot and so avoids ConcurrentModificationException.
            val copyOnWriteArrayList = CopyOnWriteArrayList(uploadList)
            for (item in copyOnWriteArrayList) {
                val cacheItemModel = item.uploadModel
                // Entries match by path, so every entry with an equal path is removed, and two
                // null paths also count as equal.
                if (cacheItemModel?.path == uploadModel.path) {
                    copyOnWriteArrayList.remove(item)
                }
            }
            // The filtered items replace the list contents in place, and then the whole model is
            // saved again.
            if (localModel != null) {
                localModel.uploadList.clear()
                localModel.uploadList.addAll(copyOnWriteArrayList)
                PreferenceHelper.open("user_preference").put(key, modeltoJsonString(localModel) ?: "{}")
            }
        }

    }
}
