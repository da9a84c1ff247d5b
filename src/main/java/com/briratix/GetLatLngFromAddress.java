package com.briratix;

import android.content.Context;

/**
 * Told the coordinates found for an address.
 */
public interface GetLatLngFromAddress {

    void getLatLngFromAddressCallBack(Context context, double lat1, double lon1);
}
