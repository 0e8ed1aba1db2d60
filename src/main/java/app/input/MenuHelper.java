package app.input;

import android.annotation.SuppressLint;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

/** Shows the icons of a toolbar's overflow-menu items, which appcompat hides by default. */
public final class MenuHelper {
    private MenuHelper() {
    }

    @SuppressLint("RestrictedApi")
    public static void tint(Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }
}
