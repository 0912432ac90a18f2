// Stand-in for Google Maps (a renderer that needs Google Play services): a marker's image.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
