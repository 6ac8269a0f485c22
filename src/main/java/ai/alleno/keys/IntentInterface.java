/*
 * Holds shared string keys and integer codes as interface constants, so other classes refer to one
 * definition instead of repeating literals. Interface fields are implicitly public static final,
 * and these are compile-time constants. Their values are therefore copied into each class that
 * uses them, and changing one means recompiling those classes as well.
 */
package ai.alleno.keys;

public interface IntentInterface {
    String INTENT_FOR_ID = "1";
    String INTENT_POSITION = "6";
    String INTENT_FOR_TITLE = "10";
    String INTENT_FOR_MODEL = "13";
    String INTENT_FOR_MODEL_LIST = "16";
    String INTENT_FOR_COMMON_DATA = "15";
    String INTENT_FOR_CODE = "17";
    String INTENT_COMMAND = "cmd";
    String INTENT_FOR_ARRAY = "34";
    String INTENT_FOR_CONTACT = "18";
    String INTENT_FOR_URL = "url";
    String INTENT_FOR_POSITION_CHILD = "30";
    String INTENT_FOR_POSITION_PARENT = "31";
    String INTENT_DEEP_COM = "35";
    String INTENT_COME_FROM = "14";
    String INTENT_FOR_FILE_NAME = "fileName";
    String KEY_SAVED_INSTANCE = "S";
    String KEY_SAVED_INSTANCE_ONE = "1";
    String KEY_SAVED_INSTANCE_SECOND = "2";
    String KEY_SAVED_INSTANCE_THIRD = "3";
    int IMPORTANT_VALUE_PASSWORD_LENGHT = 5;
    int REQUEST_LIST = 2;
    int REQUEST_ADDRESS = 1;
    int REQUEST_PLACE_PICKER = 1;
    int REQUEST_CHECK_SETTINGS = 2;
    int MAP_ZOOM_LEVEL = 17;
    int MAP_MY_ZOOM_LEVEL = 18;
    int MAP_ANIMATION = 2000;
    int ACTION_REQUEST_GALLERY = 120;
    int ACTION_REQUEST_CAMERA = 121;
    int ACTION_REQUEST_PLACE_PICKER = 123;
    int ACTION_REQUEST_AUDIO = 124;
    int ACTION_REQUEST_FILE = 125;
    int ACTION_REQUEST_SPEECH = 126;
    int ACTION_REQUEST_ACTIVITY = 127;
}
