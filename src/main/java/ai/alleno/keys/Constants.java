/*
 * Collects shared values: file-access strings, send statuses, load and delay sizes, a date pattern
 * with matching substring indices, and chat, hardware, media and gender codes. It also holds
 * separator strings and an image size limit. All are implicitly public static final and are
 * inlined where they are used.
 */
package ai.alleno.keys;

public interface Constants
{
    String ACCESS_FILE_MIME_TYPE = "*/*";
    String STORAGE_PROVIDER = "ai.alleno.fileprovider";

    /**
     * Status codes skip 2 and 3: put is 0, sent is 1 and failed is 4.
     */
    int STATUS_PUT = 0;
    int STATUS_SENT = 1;
    int STATUS_FAILED = 4;

    int CONSTANT_FIX_DATA_LOAD_VALUE  = 10;
    int THREAD_TIME_DELAY = 80;
    int CONSTANT_FOR_CREATE_RECORD_UPTO = 10;
    /**
     * The pattern formats to a 19-character string. The TIMESTAMP_ pairs below are substring
     * bounds in it, with start inclusive and end exclusive. For example, year is 0 to 4, month is
     * 5 to 7 after the dash at 4, and seconds are 17 to 19.
     */
    String CONSTANT_DATE = "yyyy-MM-dd-HH:mm:ss";
    int CONSTANT_LIST_DATA_SHOWN_WITH_EXPLORE =  6;
    int CONSTANT_PENDING_TIME_FOR_UNDO = 3000;
    int CONSTANT_APP_VERSION = 85;
    String CONSTANT_APP_VERSION_CODE = "2.0";
    int CONSTANT_FOR_DOB_UPTO = 4;

    int TYPE_IMAGE = 1;
    int TYPE_SOUND = 2;
    int TYPE_FILE = 3;

    int UPLOADING_TRY_COUNT = 10;
    String CONSTANT_SLASH = "/";


    int CHAT_SEE_MORE_LENGTH = 140;

    /**
     * Float zoom bounds from 4.0 to 23.0.
     */
    float MAP_MINIMUN_ZOOM = 4.0f;
    float MAP_MAXIMUM_ZOOM = 23.0f;


    int CHAT_TYPE_ASSESSMENT_REPORT = 2;
    int CHAT_TYPE_FEEDBACK = 3;
    int CHAT_TYPE_NORMAL_FEMALE = 4;
    int CHAT_TYPE_NORMAL_MALE = 5;
    int CHAT_TYPE_APP_COMMAND = 6;
    int CHAT_TYPE_ABOUT_ZINI = 7;
    int CHAT_TYPE_URL = 8;
    int CHAT_TYPE_XRAY = 9;
    int CHAT_TYPE_XRAY_RESPONSE = 10;
    /**
     * The single/multiple codes are not in declaration order: the multiple variants take the lower
     * numbers, 11 and 13.
     */
    int CHAT_TYPE_OPTIONAL_SINGLE = 12;
    int CHAT_TYPE_OPTIONAL_MULTIPLE = 11;
    int CHAT_TYPE_OPTIONAL_NONE_SINGLE = 14;
    int CHAT_TYPE_OPTIONAL_NONE_MULTIPLE = 13;
    int CHAT_TYPE_SEARCHABLE = 15;
    int CHAT_TYPE_AGE = 16;
    int CHAT_TYPE_ASSESSMENT_EXPIRY = 17;
    int CHAT_TYPE_URL_MESSAGE = 18;
    int CHAT_TYPE_GMAS = 19;
    int CHAT_TYPE_MESSAGE_SPECIALIST = 20;

    int ASSESSMENT_HIDE = 1;
    int CHAT_TYPE_SAVE = 0;

    int HARDWARE_CAMERA = 0;
    int HARDWARE_GALLERY = 1;
    int HARDWARE_PICKER = 3;

    int EMERGENCY_YES  = 2;
    int EMERGENCY_NO = 3;
    int EMERGENCY_DONT = 4;



    int MEDIA_PLAY = 0;
    int MEDIA_PAUSE = 1;

    int MODULE_SPECIALIST = 1;

    String HIPHONE_SPACE = " - ";
    String HIPHONE = "-";

    String NA = "N/A";

    String SPACE = " ";
    String COLON = ":";
    String COLON_SPACE = " : ";
    String COMMA_SPACE = ", ";

    /**
     * Evaluates to 6 * 1024 * 1024 = 6,291,456.
     */
    int IMAGE_MAX_SIZE = 6 * 1024 * 1024;

    int TIMESTAMP_YEAR_START = 0;
    int TIMESTAMP_YEAR_END = 4;
    int TIMESTAMP_MONTH_START = 5;
    int TIMESTAMP_MONTH_END = 7;
    int TIMESTAMP_DATE_START = 8;
    int TIMESTAMP_DATE_END = 10;
    int TIMESTAMP_HOUR_START = 11;
    int TIMESTAMP_HOUR_END = 13;
    int TIMESTAMP_MIN_START = 14;
    int TIMESTAMP_MIN_END = 16;
    int TIMESTAMP_SEC_START = 17;
    int TIMESTAMP_SEC_END = 19;

    int FOR_MALE = 1;
    int FOR_FEMALE = 2;
    int FOR_OTHER = 3;

    int RECORD_TILE_GRID = 2;
    int CONSTANT_LIST_FLOAT_SCROLL = 2;

}
