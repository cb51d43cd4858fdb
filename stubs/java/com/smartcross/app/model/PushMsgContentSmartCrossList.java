// Stand-in for the push library's cross-promotion item (com.smartcross.app.model
// .PushMsgContentSmartCrossList), read by Gson from a push JSON such as
// {"smart_cross_id":7,"title":"Kika","impression_url":"http://...","package_name":"com.x.y"}.
package com.smartcross.app.model;

public class PushMsgContentSmartCrossList {
    private int smart_cross_id;
    private String title;
    private String impression_url;
    private String package_name;

    public int getSmart_cross_id() {
        return smart_cross_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImpression_url() {
        return impression_url;
    }

    public String getPackage_name() {
        return package_name;
    }
}
