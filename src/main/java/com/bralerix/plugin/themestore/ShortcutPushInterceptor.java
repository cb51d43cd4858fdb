/*
 * Handles a push payload for the theme store shortcut. It records that the red dot arrived, reads
 * the count and the themeShortcutRight flag from data.content, then adds to, clears or leaves the
 * shortcut badge.
 */
package com.bralerix.plugin.themestore;

import com.smartcross.app.PushInterceptor;

import org.json.JSONObject;

public class ShortcutPushInterceptor implements PushInterceptor{

    @Override public boolean intercept(String payload) {

        // Any parse error or missing key returns false, so the payload is not treated as handled.
        // The arrival event is logged before parsing, so it is sent even then.
        try{
            StoreEvent.redDotArrive();
            JSONObject jsonData = new JSONObject(payload);
            JSONObject jsonContent = jsonData.getJSONObject("data").getJSONObject("content");
            int badgerCount = jsonContent.getInt("count");
            String shortcutRedDot = jsonContent.getJSONObject("builtin").getJSONObject("redDots").getString("themeShortcutRight");

            applyRedDotsToShortcut(badgerCount, shortcutRedDot);
            return true;
        }catch (Exception ignored){}
        return false;
    }

    private void applyRedDotsToShortcut(int count, String shortCutRedDots) {
        switch (shortCutRedDots){
            // show badger
            case "1":
                StoreEvent.redDotShow();
                StoreShortCutManager.showBadger(count);
                break;
            // remove badger
            case "2":
                StoreShortCutManager.removeBadger();
                break;
            // no-op
            case "3":
                break;
            default:
                break;
        }
    }
}
