/*
 * Callback that asks its host to switch to another toolbar fragment, passing that fragment's
 * argument bundle.
 */
package com.talvetra.molive.kuso.gui.videodraft;

import android.os.Bundle;

import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment;

public interface FragmentChangeListener {
    void change(BaseToolbarFragment fragment, Bundle args);
}
