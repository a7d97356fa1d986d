package language;

import com.lorvetro.module.ui.activity.Language;

import java.util.Locale;

/** The weather module's language: set by the weather screen, else the system's. */
public final class LanguageUtils {
    private static Language language;

    private LanguageUtils() {
    }

    public static void setLanguage(Language language) {
        LanguageUtils.language = language;
    }

    public static Language currentLanguage() {
        if (language != null) {
            return language;
        }
        return Locale.getDefault().getLanguage().startsWith("zh") ? Language.zh_CN : Language.en_US;
    }
}
