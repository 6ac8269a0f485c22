/*
 * Four status codes and two string keys, shared as interface constants.
 */
package ai.alleno.keys;

public interface ResulReciversKeys {
    int STATUS_FINISHED = 1;
    int STATUS_ERROR = 2;
    int STATUS_EXCEPTION = 3;
    int STATUS_PENDING = 4;
    String RESULT = "RESULT";
    String TAG_RECEIVER = "RECEIVER";
}
