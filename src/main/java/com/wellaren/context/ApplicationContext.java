/*
 * Builds every shared helper once, when the app process starts, and exposes it as a public field
 * that activities reach by casting getApplicationContext(). The data file is parsed first, because
 * the theme, the modules and the forum repository all depend on it. Settings feeds ThemeManager
 * and DataManager feeds ForumRepository, so the construction order below must hold.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.manager.Analytics;
import com.wellaren.manager.DataManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumRepository;
import com.wellaren.manager.MediaPlayerManager;
import com.wellaren.manager.ModuleSettings;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.Settings;
import com.wellaren.manager.ThemeManager;
import com.wellaren.util.FileUtils;

import org.json.JSONObject;

/**
 * The app's shared parts, made at start from the data file assets/app.json.
 */
public class ApplicationContext extends Application {

    public DataManager dataManager;
    public String userAgent;
    public FileManager fileManager;
    public Settings settings;
    public ModuleSettings moduleSettings;
    public Analytics analytics;
    public ThemeManager themeManager;
    public MediaPlayerManager mediaPlayer;
    public ForumRepository forumRepository;
    public Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            JSONObject data = new JSONObject(FileUtils.readText(getAssets().open("app.json")));
            this.settings = new Settings(data);
            // The same Modules array feeds both DataManager and ModuleSettings.
            this.dataManager = new DataManager(data.getJSONArray("Modules"));
            this.moduleSettings = new ModuleSettings(data.getJSONArray("Modules"));
        } catch (Exception ex) {
            // Any read or parse failure is rethrown unchecked, so the app stops at launch instead
            // of running without data.
            throw new IllegalStateException("assets/app.json can't be read", ex);
        }
        // The package name is appended to the system's default WebView user agent.
        this.userAgent = WebSettings.getDefaultUserAgent(this) + " " + getPackageName();
        this.fileManager = new FileManager();
        this.analytics = new Analytics();
        this.themeManager = new ThemeManager(this.settings.theme);
        this.mediaPlayer = new MediaPlayerManager();
        this.forumRepository = new ForumRepository(this.dataManager);
        this.preferences = new Preferences(this);
    }
}
