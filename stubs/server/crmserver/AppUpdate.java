package crmserver;

import java.util.Map;

import static crmserver.CrmServer.map;

/**
 * A new app version, as an operator would put it on the server: its file is served at the version's
 * downloadUrl (a plain GET with Content-Length, under /static/images/), and /system/get-app-version-info
 * offers the newest stored version.
 */
public class AppUpdate {
    public static Map<String, Object> publish(CrmServer s, long versionNumber, String versionName, String versionRemark, int isRemind, byte[] apk) {
        String path = "app/" + versionNumber + "/mobilecrm.apk";
        s.files.put(path, apk);
        return s.store("app_version").add(map("platform", "android", "appName", "mobilecrm", "versionNumber", versionNumber, "versionName", versionName,
                "versionRemark", versionRemark, "isRemind", isRemind, "updateTime", Store.now(), "downloadUrl", s.url() + "/static/images/" + path));
    }
}
