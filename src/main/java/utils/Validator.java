package utils;

/** Input format checks of the account screens. */
public final class Validator {
    private Validator() {
    }

    /** A mainland mobile number: 11 digits starting with 1[3-9]. */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /** 6 to 16 letters, digits or underscores. */
    public static boolean isPassword(String text) {
        return text != null && text.matches("\\w{6,16}");
    }
}
