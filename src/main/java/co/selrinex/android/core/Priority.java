package co.selrinex.android.core;

public enum Priority {
    INVALID, LOWEST, LOW, NORMAL, HIGH, HIGHEST;

    /**
     * Compares two priorities for compatibility.
     *
     * @param first  The first priority
     * @param second The second priority
     * @return True if the priorities are compatible, false otherwise.
     */
    public static boolean isCompatible(Priority first, Priority second) {

        // A LOW or LOWEST second matches LOW or LOWEST, and a NORMAL second matches only NORMAL. Every other
        // second value, including INVALID, falls to the last branch and matches HIGH or HIGHEST.
        if ((second == Priority.LOW) || (second == Priority.LOWEST)) {
            return (first == Priority.LOW) || (first == Priority.LOWEST);
        } else if (second == Priority.NORMAL) {
            return (first == Priority.NORMAL);
        } else {
            return (first == Priority.HIGH) || (first == Priority.HIGHEST);
        }
    }

    /**
     * Takes a priority from any supported schema and converts it to the lowest
     * common priority schema
     *
     * @param priority The priority to convert
     * @return The converted priority
     */
    public static Priority normalize(Priority priority) {
        // INVALID matches no case and comes back unchanged. A null priority throws
        // NullPointerException at the switch.
        Priority returnPriority = Priority.INVALID;
        switch (priority) {
            case LOWEST:
            case LOW:
                returnPriority = Priority.LOW;
                break;

            case NORMAL:
                returnPriority = Priority.NORMAL;
                break;

            case HIGH:
            case HIGHEST:
                returnPriority = Priority.HIGH;
                break;
        }
        return returnPriority;
    }
}
