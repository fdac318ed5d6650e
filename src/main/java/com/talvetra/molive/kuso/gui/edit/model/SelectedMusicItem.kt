/*
 * A serializable record of a chosen track: its path, start and end times, local name, id and
 * volume, where volume starts at 1f.
 */
package com.talvetra.molive.kuso.gui.edit.model

import java.io.Serializable

class SelectedMusicItem: Serializable{

    var selectedMusicPath: String? = null
    var selectedStartTime: Int = 0
    var selectedEndTime: Int = 0
    var selectedLocalAudioName: String? = null
    var selectedMusicId: String? = null
    var selectedMusicVolume = 1f
}
