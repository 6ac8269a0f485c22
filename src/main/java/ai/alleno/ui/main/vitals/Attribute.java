/*
 * Holds fixed vital names, units, condition colours and maximum values behind a single instance
 * that is built lazily. It also maps between vital names and numeric tags: getAttributeTag turns a
 * name into a tag, and getVitalsNameByTag turns a tag back into a name. The two mappings must be
 * kept in step when a vital is added. getConditionColor maps a condition label to a hex colour
 * string.
 */
package ai.alleno.ui.main.vitals;

public class Attribute {
    private static Attribute instance;
    /**
     * Field initializers run in written order, so these limits are copied into maxValue while the
     * object is constructed. Changing a field afterwards leaves the array as it was.
     */
    private int maxPulse = 300;
    private int maxRespiratoryRate = 300;
    private int maxSystolic = 160;
    private int maxTemperature = 92;
    private int maxDiastolic = 110;
    private int maxFastingSugar = 360;
    private int maxRandomSugar = 360;
    private int maxKidney = 200000;

    public final String[] sugar = new String[]{"Fasting Blood Sugar",
            "Post Prandial", "Random Blood Sugar"};

    public final String[] general = new String[]{"Blood Pressure",
            "Pulse", "Body Temperature", "Respiratory Rate"};

    public final String[] units = {"mm of hg", "per min.", "deg. F", "per min.", "ml", "mg/dl"};
    /**
     * parentSpinnerSplit replaces the single "Sugar" entry with the fasting and random entries.
     * That adds one item and moves "Kidney" from index 5 to index 6.
     */
    public final String[] parentSpinner = new String[]{"Body Temperature",
            "Blood Pressure",
            "Pulse",
            "Respiratory Rate",
            "Sugar",
            "Kidney"
    };
    public final String[] parentSpinnerSplit = new String[]{"Body Temperature",
            "Blood Pressure",
            "Pulse",
            "Respiratory Rate",
            "Fasting Blood Sugar",
            "Random Blood Sugar",
            "Kidney"
    };

    /**
     * The order here is temperature, diastolic, systolic, pulse, fasting sugar, random sugar,
     * respiratory rate, kidney. This is not the order of parentSpinner or units, so index it by
     * its own order.
     */
    public final int[] maxValue = {maxTemperature, maxDiastolic, maxSystolic, maxPulse, maxFastingSugar, maxRandomSugar, maxRespiratoryRate, maxKidney};
    /**
     * Created on the first call and the same object is returned after that.
     */
    public static Attribute getInstance() {
        if (instance == null) {
            instance = new Attribute();
        }
        return instance;
    }

    /**
     * Names give tags 1, 2, 4, 5 and 6 to 8, and no name yields 3. "Sugar" and "Fasting Blood
     * Sugar" share 6. Any unmatched string, "Kidney" included, falls to 9. A null value throws, as
     * any switch on a null String does.
     */
    public int getAttributeTag(String value) {
        switch (value) {
            case "Body Temperature":
                return 1;
            case "Blood Pressure":
                return 2;
            case "Pulse":
                return 4;
            case "Respiratory Rate":
                return 5;
            case "Sugar":
            case "Fasting Blood Sugar":
                return 6;
            case "Post Prandial":
                return 7;
            case "Random Blood Sugar":
                return 8;
            default:
                return 9;
        }
    }

    /**
     * Labels match exactly, case included. "High" and "Hyperpyrexia" share one colour, as do "Low"
     * and "Critically Low", and any other label gets the default string.
     */
    public String getConditionColor(String value) {
        switch (value) {
            case "Very Low":
                return "#121212";
            case "Slightly Lower":
                return "#546E7A";
            case "Normal":
                return "#00a666";
            case "Fever":
                return "#69148C";
            case "Hyperpyrexia":
                return "#b9262b";
            case "Critically Low":
                return "#0099ff";
            case "Slightly High":
                return "#ff8900";
            case "High":
                return "#b9262b";
            case "Very High":
                return "#f00000";
            case "Low":
                return "#0099ff";
            default:
                return "#FE9900";
        }
    }

    /**
     * Tags 2 and 3 both give "Blood Pressure". For 6 the flag picks between "Sugar" and "Fasting
     * Blood Sugar". Tag 8 gives "Random Blood Sugar". Tags 9 and 10 and anything else, including 0
     * or negatives, give "Kidney", the name getAttributeTag maps back to 9.
     */
    public String getVitalsNameByTag(int value, boolean indicateSeparateSugar) {
        if (value == 1) {
            return "Body Temperature";
        } else if (value == 2) {
            return "Blood Pressure";
        } else if (value == 3) {
            return "Blood Pressure";

        } else if (value == 4) {
            return "Pulse";

        } else if (value == 5) {
            return "Respiratory Rate";

        } else if (value == 6) {
            // With the flag off, the generic "Sugar" name comes back, which getAttributeTag also
            // maps to 6.
            if (!indicateSeparateSugar)
                return "Sugar";
            else return "Fasting Blood Sugar";

        } else if (value == 7) {
            return "Post Prandial";

        } else if (value == 8) {
            return "Random Blood Sugar";

        } else if (value == 9) {
            return "Kidney";

        } else if (value == 10) {
            return "Kidney";

        } else {
            return "Kidney";
        }
    }
}
