/*
 * Builds tracking events for the theme store. Each method fills a Tracker.Extra with string values
 * and sends it through com.common.track.Tracker: the push red-dot events through onEventRealTime,
 * and the theme list and recommend events through onEvent. Numbers are sent as text by appending
 * an empty string.
 */
package com.bralerix.plugin.themestore;

import com.bralerix.event.Tracker;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;

public class StoreEvent {

    public static void themeClick(Item theme) {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("theme_store_theme_clicked_item_pkg", theme.pkgName);
        com.common.track.Tracker.onEvent(App.getContext(), "theme_store_theme_list_item", "click", extra);
    }

    public static void redDotArrive(){
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("pkgName", App.getContext().getPackageName());
        com.common.track.Tracker.onEventRealTime(App.getContext(), "push", "reddot_arrive", extra);
    }

    public static void redDotShow(){
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("pkgName", App.getContext().getPackageName());
        com.common.track.Tracker.onEventRealTime(App.getContext(), "push", "reddot_show", extra);
    }

    public static void redDotClick(int num){
        Tracker.Extra extra = new Tracker.Extra();
        // put returns the Extra, so calls chain; num is the badge count that is being cleared.
        extra.put("pkgName", App.getContext().getPackageName()).put("num", num + "");
        com.common.track.Tracker.onEventRealTime(App.getContext(), "push", "reddot_click", extra);
    }

    public static void themeRecommendShow(Item theme, int position, int evtcnt){
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("pkgName", App.getContext().getPackageName())
                .put("name", theme.name)
                .put("time", System.currentTimeMillis() + "")
                .put("position", position + "")
                .put("evtcnt", evtcnt + "");
        com.common.track.Tracker.onEvent(App.getContext(), "theme_recommend_show", "event_shortcut", extra);
    }

    public static void themeRecommendClick(Item theme, int position, int evtcnt){
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("pkgName", App.getContext().getPackageName())
                .put("name", theme.name)
                .put("time", System.currentTimeMillis() + "")
                .put("position", position + "")
                .put("evtcnt", evtcnt + "");
        // Carries the same extras as the show event, with the running click count as evtcnt.
        com.common.track.Tracker.onEvent(App.getContext(), "theme_recommend_click", "event_shortcut", extra);
    }
}
