// Stand-in for Google Cast's MediaInfo (play-services-cast, not served): only the stream type the app passes.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;
}
