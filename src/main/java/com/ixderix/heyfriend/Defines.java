/*
 * Shared constants and static state: the string keys used for user, device, country and message
 * fields, the numeric message types compared against msgType in push payloads, and globals read
 * across components. localYou is the target position MyService routes to; while it is null, no
 * route is requested.
 */
package com.ixderix.heyfriend;

import com.google.android.gms.maps.model.LatLng;

public class Defines {
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String USER_EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DEVICE_ID = "deviceId";
    public static final String OBJECT_ID = "objectId";
    public static final String UPDATE_AT = "updateAt";
    public static final String COUNTRY = "Country";
    public static final String COUNTRY_NAME = "countryName";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String CURRENT_LOCATION = "currentLocation";
    public static final String MSG = "msg";
    public static final String MSG_TYPE = "msgType";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    /**
     * Values carried in the msgType field: 1 for a shared location, 2 for a location request.
     */
    public static final int MSG_TYPE_SEND = 1;
    public static final int MSG_TYPE_REQ = 2;
    public static int notiId = 1;
    public enum MessageType {
        MSG_TYPE_REQUEST, MSG_TYPE_SEND
    }

    public static LatLng localYou = null;
    public static String nameYou= null;
}
