/*
 * Collects the app's shared constants: server result codes, session and camera status codes,
 * permission request codes, preference, intent-extra and broadcast keys, protocol command and
 * parameter names, JSON field names and streaming defaults. The enum has no constants, so it can
 * never be instantiated. Literal int, float, boolean and String values are compile-time constants
 * that readers copy in at build time, so changing one means recompiling its users; only
 * INITIALUSERNAME, INITIALPASSWORD and defaultUserAgent are computed when the class initialises.
 */
package videochat.util;

import android.annotation.SuppressLint;

import de.avinotec.app.videochat.R;

import java.util.Locale;

import videochat.VideoChatApplication;

public enum Define {
    /**
     * The lone semicolon ends an empty constant list, which Java requires before an enum can
     * declare fields.
     */
    ;
    /**
     * Result codes; the two negative values lie outside the range of the positive ones, and no two
     * codes share a value.
     */
    public static final int SUCCESS = 200;
    public static final int LOGIN_LOCKED = 402;
    public static final int LOGIN_NOT_AUTENTIFIED = 403;
    public static final int LOGIN_OR_PWD_WRONG = 404;
    public static final int LOGIN_NO_CREDIT = 908;
    public static final int NO_NETWORK_ERROR = -5;
    public static final int CANT_GET_RESPONSE_CODE = 998;
    public static final int NETWORK_ERROR = -1;
    /**
     * A numbering separate from the camera codes below; MVP_STATUSS_LOGGEDIN and
     * MVP_STATUSC_ACTIVE both equal 1, so a bare value is only meaningful together with the field
     * it came from.
     */
    public static final int MVP_STATUSS_LOGGEDIN = 1;
    public static final int MVP_STATUSS_USER_UNKNOWN = 2;
    public static final int MVP_STATUSS_AUTHERROR = 10;
    public static final int MVP_STATUSS_INTERNERR = 99;
    /**
     * Camera status codes: CameraObj starts at and falls back to OFFLINE, and
     * VideoStatusComparator ranks every value other than OFFLINE, including the negative codes
     * further down, ahead of it.
     */
    public static final int MVP_STATUSC_OFFLINE = 0;
    public static final int MVP_STATUSC_ACTIVE = 1;
    public static final int MVP_STATUSC_STREAMING = 2;
    /**
     * Read from string resources through VideoChatApplication.appContext while Define initialises,
     * so if that context is still null the first use of any non-constant field fails with
     * ExceptionInInitializerError and Define stays unusable.
     */
    public static final String INITIALUSERNAME = VideoChatApplication.appContext.getString(R.string.default_username);
    public static final String INITIALPASSWORD = VideoChatApplication.appContext.getString(R.string.default_password);

    public static final String PREFERENCE_PERMISSION_CAMERA_ID = "permission_camera";
    public static final String PREFERENCE_PERMISSION_MICROFON_ID = "permission_microfon";
    public static final String PREFERENCE_PERMISSION_STORAGE_ID = "permission_storage";
    public static final String PREFERENCE_PERMISSION_OVERLAY_ID = "permission_overlay";

    /**
     * Kept distinct so that a result carrying one of these codes maps back to exactly one
     * permission.
     */
    public static final int PERMISSIONS_REQUEST_CODE_CAMERA = 1000;
    public static final int PERMISSIONS_REQUEST_CODE_MICROFON = 1001;
    public static final int PERMISSIONS_REQUEST_CODE_STORAGE = 1002;
    public static final int PERMISSIONS_REQUEST_CODE_OVERLAY = 1003;
    /**
     * Two factors in the 0 to 1 range; disabled is exactly half of enabled.
     */
    public static final float buttonEnabled = 1.0f;
    public static final float buttonDisabled = 0.5f;

    /**
     * Key strings for stored settings and passed extras; renaming a value detaches anything saved
     * or sent under the old string.
     */
    public static final String    appPreferenceUsername       = "Username";
    public static final String    appPreferencePassword       = "Password";
    public static final String    appPreferenceRememberPassword = "RememberPassword";
    public static final String    appPreferenceCurrentListStyle = "CurrentListStyle";
    public static final String    appPreferenceCameraOrientation = "CameraOrientation";
    public static final String    appPreferencePinnedList     = "pinnedList";
    public static final String    appExtraVideoPath           = "VideoPath";
    public static final String    appExtraVideoTitle          = "VideoTitle";
    public static final String    appExtraVideoDescription    = "VideoDescription";
    public static final String    appExtraListType            = "ListType";

    /**
     * Command names; cmdValidateAuthentification has the same text as LOGIN below, but the two are
     * separate constants and change independently.
     */
    public static final String    cmdGetCams                  = "getCams";
    public static final String    cmdGetFilms                 = "getFilms";
    public static final String    cmdGetSnapshot              = "getSnapshot";
    public static final String    cmdValidateAuthentification = "login";
    public static final String    cmdActivate                 = "activate";
    /**
     * A ready-made "api=3" pair whose number matches API_MVPInterface, so the two must be kept
     * equal by hand.
     */
    public static final String    cmdAPISetVersionInfo        = "api=3";

    public static final String    enableChatWindowInVideoChatActivity           = "enableChatWindowInVideoChatActivity";

    public static final String STREETSNRWUSERNAME           = "nrwdemo";
    public static final String STREETSNRWPASSWORD           = "YOUR_PASSWORD";

    public static final String    samples                     = "samples";
    public static final String    fps                     = "fps";
    public static final String    bps                     = "bps";

    /**
     * Protocol parameter names; several share text with constants elsewhere (STATUSC with
     * JSON_CAM_STATUS, START with STREAMING_COMMAND_START) yet are independent declarations.
     */
    public static final String BASE_ID = "baseid";
    public static final String DESCRIPTION = "description";
    public static final String COMMAND = "command";
    public static final String STREAMING = "producestream";
    public static final String PORT = "port";
    /**
     * RTCP conventionally uses the port one above RTP, and these two defaults keep that pairing,
     * so moving one means moving both.
     */
    public static final int RTP_PORT_DEFAULT = 5004;
    public static final int RTCP_PORT_DEFAULT = 5005;
    public static final String SDP = "sdp";
    public static final String USERAGENT = "useragent";
    public static final String STREAMINGSERVER = "streamserver";
    public static final String MESSAGENUMBER = "messagenumber";
    public static final String POLL = "poll";
    public static final String LOGIN = "login";
    public static final String GETIMAGEPREVIEW = "getImagePreview";
    public static final String GETIMAGEFULL = "getImageFull";
    /**
     * Differs from cmdGetSnapshot only in letter case, and String.equals treats the two as
     * different values.
     */
    public static final String SNAPSHOT = "getsnapshot";
    public static final String GETIMAGE = "getImage";
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String STATUS = "status";
    public static final String CHATSTATUS = "chatstatus";
    public static final String INFO = "info";
    public static final String CHAT_TIME = "ChatTime";
    public static final String CHAT_MESSAGE = "ChatMessage";
    public static final String CHAT_USER = "ChatUser";
    public static final String TRANSACTIONID = "transactionid";
    public static final String VERSION = "version";
    public static final String STATUSC = "statusc";
    public static final String STATUSS = "statuss";
    public static final String MVP = "mvp";
    /**
     * Built from MVP, giving "mvp_request" and "mvp_response"; changing MVP renames both, while
     * the CAP names below are plain literals.
     */
    public static final String MVP_REQUEST = MVP + "_request";
    public static final String MVP_RESPONSE = MVP + "_response";
    public static final String CAP_REQUEST = "cap_request";
    public static final String CAP_RESPONSE = "cap_response";

    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String TIME = "time";
    public static final String PASSWD = "passwd";
    public static final String EVENT = "event";
    public static final String STREAM_QUALITY = "sq";
    public static final String PICTURE = "picture";
    public static final String SHOWCHAT = "showchat";

    /**
     * Negative camera statuses outside the OFFLINE-to-STREAMING range of 0 to 2, so they never
     * collide with those three.
     */
    public static final int MVP_STATUSC_NOT_INITIALIZED = -999;
    public static final int MVP_STATUSC_NO_CAMERA  = -99;
    public static final int API_MVPInterface = 3;
    public static final String SQ1 = "SQ";

    /**
     * Keys for streaming settings; the "streaming_" prefix makes each differ from its bare
     * counterpart above, for example "streaming_port" versus "port".
     */
    public static final String STREAMING_SQ = "streaming_sq";
    public static final String STREAMING_BASE_ID = "streaming_base_id";
    public static final String STREAMING_W = "streaming_w";
    public static final String STREAMING_H = "streaming_h";
    public static final String STREAMING_PORT = "streaming_port";
    public static final String STREAMING_TIME = "streaming_time";
    public static final String STREAMING_USERAGENT = "streaming_useragent";
    public static final String STREAMING_STREAMINGSERVER = "streaming_streaming_server";
    public static final String STREAMING_COMMAND = "streaming_command";
    public static final String STREAMING_AUDIO_BITRATE = "streaming_audio_bitrate";
    public static final String STREAMING_VIDEO_BITRATE = "streaming_video_bitrate";
    public static final String STREAMING_FPS = "streaming_fps";
    public static final String STREAMING_SAMPLES = "streaming_samples";
    public static final String STREAMING_VC = "streaming_vc";
    public static final String STREAMING_AC = "streaming_ac";
    public static final String STREAMING_COMMAND_START = "start";
    public static final String STREAMING_COMMAND_PAUSE = "pause";


    /**
     * Broadcast action names and extra keys; BROADCASTACTION_POLL_baseID has exactly the same text
     * as JSON_CAM_ID.
     */
    public static final String BROADCASTACTION_START_STREAMING = "streaming";
    public static final String BROADCASTACTION_STOP_STREAMING = "StopStreaming";
    public static final String BROADCASTACTION_MESSAGE = "ServiceSendMessageToChatroomAction";
    public static final String BROADCASTACTION_COMMAND = "SendCommand";
    public static final String BROADCASTACTION_POLL = "Poll";
    public static final String BROADCASTACTION_POLL_baseID = "baseID";
    public static final String BROADCASTACTION_POLL_time = "time";
    public static final String vc = "vc";
    public static final String ac = "ac";
    public static final String W = "width";
    public static final String H = "height";
    public static final String STREAMING_NOT_ENOUGH_IFRAMES = "notEnoghIframesForStreaming";
    public static final String BROADCASTACTION_RECONNECTED = "ChatReconnected";
    public static final String URL_HOMEPAGE_AVINOTEC = "http://videochat.example/";
    public static final String JSON_ACTIVATION_URL = "activationURL";
    public static final String JSON_IMAGE_URL = "imageURL";


    public static final String PREF_SETTINGS = "pref_settings";
    public static final String PREFERENCES_STREAMINGLIB_CAM_MODE = "cam_mode";
    public static final String PREFERENCE_BACKGROUND_PLAY = "pref_background_play";
    public static final String PREFERENCE_FORCE_LANDSCAPE_STREAMING = "pref_force_landscape_streaming";
    public static final String PREF_FIRST_START = "first_start";
    public static final String PREF_ASSISTANT_SHOWN = "assistantShown";
    public static final String PREF_STREAMING_SERVER = "pref_streaming_server";
    public static final String PREF_CHAT_ACTIVATED = "pref_chat_activated";
    public static final String PREF_CAMERA = "pref_camera";

    public static final String PREF_PERMISSIONS  = "pref_permissions";

    public static final String PREF_VIDEO_STREAM_CATEGORY  = "pref_video_stream";
    public static final String PREF_CAT_DEBUG = "pref_cat_debug";
    public static final String PREF_IFRAME_INTERVALL = "pref_iframe_intervall";
    public static final String PREF_Movie_ACTIVATEION_RESOLUTION = "pref_movie_activation_resolution";
    public static final String PREF_Video_ACTIVATEION_RESOLUTION = "pref_video_activation_resolution";



    /**
     * Field names read from camera list JSON; matching is case-sensitive, so "baseID" here and
     * "baseid" in BASE_ID are different names.
     */
    public static final String JSON_CAMS = "cams";
    public static final String JSON_CAM_ID = "baseID";
    public static final String JSON_CAM_STATUS = "statusc";
    public static final String JSON_CAM_LABEL ="label";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_DESCRIPTION2 = "description2";
    public static final String JSON_DESCRIPTION3 = "description3";
    public static final String JSON_STATUSID = "statusId";

    public static final String JSON_FILMS = "films";
    public static final String JSON_POSTER = "poster";
    public static final String JSON_MVP_FILENAME = "mvp_filename";
    public static final String JSON_TITLE = "title";
    public static final String JSON_OWNER = "owner";
    public static final String JSON_RTSPLINKS = "rtspLinks";
    public static final String JSON_RTSPLINK = "rtspLink";


    public static final int PREVIEW_FRAME_RATE = 15;
    public static final String FLAVOR_STREETSNRW = "streetsnrw";
    public static final String FLAVOR_VIDEO_CHAT_APP = "videochat";
    public static final String FLAVOR_LIVECELEBRATION = "livecelebration";

    /**
     * A compile-time true, so branches testing it are fixed when the reading class is compiled.
     */
    public static final boolean NEWEST_CHATMESSAGE_FIRST = true;

    public static final String FLOATING_WINDOW_POSITION_X = "floatingWindowPosX";
    public static final String FLOATING_WINDOW_POSITION_Y = "floatingWindowPosY";
    public static final String FLOATING_WINDOW_ISLEFT = "floatingWindowIsLeft";

    /**
     * The same ";" CameraObj.toString joins label, path and URL with, though that method writes
     * its own literal.
     */
    public static final String strSeperator = ";";
    /**
     * Computed once while Define initialises, from the default locale's language, e.g. a German
     * default gives "cap_and v6.3 [de]"; later locale changes are not reflected, which is what the
     * suppressed lint check warns about.
     */
    @SuppressLint("ConstantLocale")
    public static final String defaultUserAgent = "cap_and v6.3 [" + Locale.getDefault().getLanguage() + ']';
}
