package com.qx.qgbox.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qx.qgbox.utils.LocaleUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * Base of every screen: shows it in the language picked on the language page and registers it on
 * EventBus for as long as it lives, so the screens' @Subscribe methods receive their events.
 */
public class BaseActivity extends Activity {

    /** Posted by the language page once a new language is stored. */
    public static final String EVENT_REFRESH_LANGUAGE = "EVENT_REFRESH_LANGUAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeAppLanguage();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Some screens unregister themselves before this runs.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Applies the stored language ("" = the system's) to this screen and to the application, so
     * strings loaded afterwards come in it.
     */
    public void changeAppLanguage() {
        String code = LocaleUtils.getLanguageLocal(this);
        Locale locale = code.isEmpty() ? MyApplication.getSystemLocale() : LocaleUtils.toLocale(code);
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        LocaleUtils.updateLocale(this, locale);
        if (getApplicationContext() != null) {
            LocaleUtils.updateLocale(getApplicationContext(), locale);
        }
    }

    /**
     * String events; a changed language rebuilds the screen in it. Screens that handle other
     * strings override this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (EVENT_REFRESH_LANGUAGE.equals(event)) {
            changeAppLanguage();
            recreate();
        }
    }
}
