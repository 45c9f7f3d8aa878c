/*
 * Stand-in written for this project for the Crystal range seekbar library
 * (com.crystal.crystalrangeseekbar), which no package registry serves. Told the selected range of
 * a CrystalRangeSeekbar whenever it changes.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
