/*
 * Holds the state of one upload: its token, name, path, byte counts, completion and failure flags,
 * and platform and topic details.
 */
package com.talvetra.molive.kuso.gui.profile.model

import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.share.PlatformType

import java.io.Serializable

class UploadListenerProfileModel : Serializable {
  var token:String?="";
  var name:String?="";
  /**
   * removeModel in ProfileVideoUploadCacheUtil finds cached entries to delete by this value.
   */
  var path:String?="";
  var done: Boolean = false
  var isUploadFail: Boolean = false
  var totalBytes:Long?=0
  /**
   * Starts at -1, and addModel sets it to 1 before caching the entry.
   */
  var remainingBytes:Long?=-1
  var originalData:OriginalData?= null
  var platformType:PlatformType?= null
  var isAddLocal: Boolean = false
  var srcUri:String?= null
  var topicId:String? = null
  var saveToDisk: Boolean = false

  var type: String? = ""
}
