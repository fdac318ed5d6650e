/*
 * Keeps recent search terms as one comma-joined string under key "search_history" in the
 * "user_preference" store. saveCache reads that string, puts the new term first, removes earlier
 * copies, trims to eleven entries and writes it back. getCacheList splits the stored string back
 * into a list. clearCache stores an empty string instead of removing the key.
 */
package com.talvetra.molive.kuso.gui.search.ui

import unnamed.PreferenceHelper
import com.talvetra.mmutil.StringUtils
import java.util.concurrent.CopyOnWriteArrayList

class SearchHistoryCache {
    companion object {
        private val key = "search_history"
        private val SPLIT_STRING = ","

        fun getKey(): String {
            return key
        }

        fun getSPLIT_STRING(): String {
            return SPLIT_STRING
        }

        /**
         * Each non-empty item is followed by a separator, so ["a","","b"] becomes "a,b,"; a null
         * list gives "".
         */
        fun listToString(list: ArrayList<String>?): String {
            return list?.let {
                var str = ""
                list.forEach {
                    if (!StringUtils.isEmpty(it)) {
                        str = str + it + SPLIT_STRING
                    }
                }
                str
            } ?: ""
        }

        private fun getCacheString(): String? {
            return PreferenceHelper.open("user_preference")
                .getString(key, "")
        }

        /**
         * "a,b," splits to ["a","b",""], so a list built from stored text ends with an empty
         * element. If the split result is not an ArrayList, the cast gives null.
         */
        private fun stringToList(str: String?): ArrayList<String>? {
            return if (StringUtils.isEmpty(str)) {
                null
            } else str?.split(SPLIT_STRING) as? ArrayList<String>
        }

        fun getCacheList(): ArrayList<String>? {
            val cacheString = getCacheString()
            return if (StringUtils.isEmpty(cacheString)) {
                null
            } else {
                stringToList(cacheString)
            }
        }

        // Drops every entry after the eleventh.
        fun remove(list: ArrayList<String>): List<String> {
            // Removing from a CopyOnWriteArrayList while iterating it is allowed, because forEach
            // walks a snapshot; index counts snapshot positions.
            val temp = CopyOnWriteArrayList(list)
            var index = 0
            temp.forEach {
                if (index > 10) {
                    temp.remove(it)
                }
                index++
            }
            return temp.toList()
        }

        // Puts str at the front of the history, removing an earlier occurrence.
        fun saveCache(str: String) {
            val history = getCacheString()
            // With stored "b,a," and str "a", the filter leaves ["b",""] and listToString gives
            // "b,", so string becomes "a,b,".
            var string = str + SPLIT_STRING + (
                    history?.split(SPLIT_STRING)?.filter { it != str }
                        ?.let { listToString(ArrayList(it)) } ?: history)
            val targets = stringToList(string)
            targets?.run {
                // The trailing empty element counts toward size. For example, a new term plus 12
                // stored ones makes 14 elements, which pruning cuts to 11 terms. If the pruned
                // list is not an ArrayList, the unpruned string is stored.
                string = if (this.size > 10) {
                    val temp = SearchHistoryCache.remove(this)
                    if (temp is ArrayList<String>) listToString(temp) else string
                } else {
                    listToString(this)
                }
                PreferenceHelper.open("user_preference")
                    .put(key, string)
            }
        }

        fun clearCache(){
            PreferenceHelper.open("user_preference")
                .put(key, "")
        }
    }
}
