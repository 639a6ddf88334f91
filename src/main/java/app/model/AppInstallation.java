package app.model;

import com.parse.ParseClassName;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.Date;

/**
 * This app's installation record, linked to the user and the device.
 */
@ParseClassName("_Installation")
public class AppInstallation extends ParseInstallation {

    public void setUser(ParseUser user) {
        putOrRemove("user", user);
    }

    public Device getDevice() {
        return (Device) getParseObject("device");
    }

    public void setDevice(Device device) {
        putOrRemove("device", device);
    }

    public int getEulaVersion() {
        return getInt("eulaVersion");
    }

    public void setEulaVersion(int version) {
        put("eulaVersion", version);
    }

    public String getLanguage() {
        return getString("language");
    }

    public void setLanguage(String language) {
        putOrRemove("language", language);
    }

    public String getTimeZone() {
        return getString("timeZone");
    }

    public void setAutoSave(Date date) {
        putOrRemove("autoSave", date);
    }

    private void putOrRemove(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
    }
}
