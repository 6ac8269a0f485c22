/*
 * Short distinct string identifiers, one group for chat and reply events and one for record
 * uploads and downloads.
 */
package ai.alleno.keys;

public interface BroadCastReciverIntent
{
    String BROADCAST_RECEIVER_FCM_CHAT = "BR_FCM_C";
    String BROADCAST_RECEIVER_SERVICE_REPLY_RECORD = "BR_S_RLY";

    String BROADCAST_RECEIVER_UPLOAD_RECORD = "BR_U_R";
    String BROADCAST_RECEIVER_UPLOAD_RECORD_EXPLORE = "BR_E_U_R";
    String BROADCAST_RECEIVER_UPLOAD_RECORD_PENDING = "BR_U_R_P";
    String BROADCAST_RECEIVER_DOWNLOAD_RECORD = "BR_D_R";
    String BROADCAST_RECEIVER_SERVICE_REPLY_RECORD_DOWNLOAD = "BR_D_R_R";
    String BROADCAST_RECEIVER_VIEW_DOWNLOAD_IMAGE = "BR_V_D_IMG";

}
