/*
 * Stand-in written for this project for Google Maps (com.google.android.gms.maps), which is a
 * closed map renderer and service no package registry serves. A marker icon: a bitmap, or none
 * for the default pin. Made by
 * BitmapDescriptorFactory; nothing draws it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
