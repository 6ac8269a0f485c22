/*
 * Holds the database name, its version number, table names and column name strings as implicitly
 * public static final constants. Comments group the columns by use: primary, country code, recent
 * searches, downloads and uploads. The stored identifiers are often shortened or respelled and
 * differ from the constant names. For example, _ADDRESS holds "adress" and _NUMBER holds "nuber",
 * so code must use the constants rather than retype the names.
 */
package ai.alleno.keys;

public interface DataBaseKeys
{
    /**
     * Table names, all distinct strings.
     */
    String DATABASE_TABLE_INDEXING ="ZINIindexing";
    String DATABASE_TABLE_RECORD_ATTACHMENT ="ZINIrecordattachments";
    String DATABASE_TABLE_RECORD_ATTACHMENT_DOWNLOAD ="ZINIrecorddownload";
    String DATABASE_TABLE_COUNTRY ="ZINI_COUNTRY";
    String DATABASE_TABLE_MONSTER_CHILD ="ZINITCMonsterC";
    String DATABASE_TABLE_MONSTER_CHAT_IMAGE ="ZINITCMonsterCImage";
    String DATABASE_TABLE_MONSTER_URL ="ZINITCMonsterURL";
    String DATABASE_TABLE_MONSTER_ASSESSMENT ="ZINITCMonsterAssessment";
    String DATABASE_TABLE_MONSTER_IMAGE_RESPONSE ="ZINITCMonsterImageResponse";
    String DATABASE_TABLE_RECENT_SEARCHED ="ZINI_R_SEARCH";


    //primary table column
    String _ID = "primryid";
    String _DESC = "descrp";
    String _TYPE = "tye";
    String _STATUS = "sttus";
    String _PROGRESS = "pro";
    String _MESSAGE_ID = "msgid";
    String _OPTIONS = "options";
    String _PARENT_ID = "pid";
    String _PARENT_POS = "pPos";
    String _DISEASE_LIST = 	"diseaseList";
    String _ASS_STATUS = "assStts";
    String _IS_SELECTABLE = "isSelct";



    //for country code database
    String _CODE = "cc";
    String _ISO = "iso";

    //for recent searches
    String _NAME = "name";
    String _IMAGE = "img";
    String _ADDRESS = "adress";
    String _RECORD_DATE = "recDate";
    String _PLACEID = "placeid";
    String _LAT = "lat";
    String _LNG = "lng";

    String _USER_TYPE = "sender";

    //for files to download.
    String _IS_DOWNLOADED = "isDow";
    String _DOWNLOAD_PATH = "dowPath";
    String _LAST_TIME = "lasttime";
    String _START_TIME = "starttime";


    //for files to upload
    String _TRY_COUNT = "tryCunt";
    String  _DELIVERY_STATUS= "delsttus";
    String _DETAILS = "det";
    String _TITLE = "title";
    String _UNIQUE_ID = "uniqeid";
    String _MEDIA_TYPE = "medtype";
    String _MESSAGE = "msg";


    String _POSITION = "pos";
    String _PRIMARY = "prim";
    String _SECONDARY="secndry";
    String _KEYWORD = "keywrd";
    String _TITLE_URL = "ttlul";
    String _FEEDBACK = "feedbak";
    String _IMAGE_UNIQUE_ID = "imageUniqueId";
    String _URL = "ul";

    String _ISPERSONAL = "isPersonal";
    String _RECORD_TYPE = "recType";
    String _SPECIALIST_LIST = "specialist";
    String _EMAIL = "email";
    String _NUMBER = "nuber";

    //Database information control
    String DATABASE_NAME = "TECHCRUZERS_ZINI";
    int DATABASE_VERSION = 7;
}
