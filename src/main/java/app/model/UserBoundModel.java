package app.model;

import com.parse.ParseUser;

/**
 * Record that belongs to a user and the device it was made on, with a record version.
 */
public abstract class UserBoundModel extends BaseModel {

    private final CachedField.UserField user = new CachedField.UserField(this, "user");

    private final CachedField.ReportField device = new CachedField.ReportField(this, "device");

    private final CachedField.IntegerField version = new CachedField.IntegerField(this, "version");

    public void setUser(ParseUser user) {
        this.user.setValue(user);
    }

    public void setDevice(Device device) {
        this.device.setValue(device);
    }

    public void setVersion(int version) {
        this.version.setValue(version);
    }
}
