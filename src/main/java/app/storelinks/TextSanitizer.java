package app.storelinks;

import app.ui.AppUtils;

/** Makes the user's feedback text safe to send: see AppUtils.sanitizeText. */
public final class TextSanitizer {
    private TextSanitizer() {
    }

    public static String sanitize(String text) {
        return AppUtils.sanitizeText(text);
    }
}
