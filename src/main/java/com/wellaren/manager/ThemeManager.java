/*
 * Chooses dark or light mode from the theme's PrimaryBgColor, read on every call so later changes
 * to that field take effect.
 */
package com.wellaren.manager;

import com.wellaren.common.ColorUtils;
import com.wellaren.data.Theme;

public final class ThemeManager {

    public final Theme theme;

    public ThemeManager(Theme theme) {
        this.theme = theme;
    }

    public ColorUtils.Theme getThemeMode() {
        // Only the exact string "DARK" gives DARK; null or any other value gives LIGHT.
        return "DARK".equals(this.theme.PrimaryBgColor) ? ColorUtils.Theme.DARK : ColorUtils.Theme.LIGHT;
    }
}
