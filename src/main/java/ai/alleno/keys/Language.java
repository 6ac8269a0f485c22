/*
 * Fixed integer codes for four languages, shared as interface constants.
 */
package ai.alleno.keys;

public interface Language {
    int LANG_ENGLISH = 0;
    int LANG_HINDI = 1;
    int LANG_PUNJABI = 3;
    int LANG_BENGALI = 4;
}
