/*
 * Declares an empty class with no fields or methods.
 */
package ai.alleno.utils.helpers;

public class HelperActivityShortcuts {
}
