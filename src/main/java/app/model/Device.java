package app.model;

import com.parse.ParseClassName;

/**
 * The phone and app build a user's records come from.
 */
@ParseClassName("Device")
public class Device extends BaseModel {

    private final CachedField.StringField appName = new CachedField.StringField(this, "appName");
    private final CachedField.StringField appVersion = new CachedField.StringField(this, "appVersion");
    private final CachedField.IntegerField sdk = new CachedField.IntegerField(this, "sdk");
    private final CachedField.StringField release = new CachedField.StringField(this, "release");
    private final CachedField.StringField device = new CachedField.StringField(this, "device");
    private final CachedField.StringField hardware = new CachedField.StringField(this, "hardware");
    private final CachedField.StringField radio = new CachedField.StringField(this, "radio");
    private final CachedField.StringField manufacturer = new CachedField.StringField(this, "manufacturer");
    private final CachedField.StringField model = new CachedField.StringField(this, "model");
    private final CachedField.StringField product = new CachedField.StringField(this, "product");
    private final CachedField.StringField serial = new CachedField.StringField(this, "serial");
    private final CachedField.StringField androidId = new CachedField.StringField(this, "androidId");
    private final CachedField.StringField simOperator = new CachedField.StringField(this, "simOperator");
    private final CachedField.StringField deviceId = new CachedField.StringField(this, "deviceId");
    private final CachedField.StringField subscriberId = new CachedField.StringField(this, "subscriberId");
    private final CachedField.StringField installationId = new CachedField.StringField(this, "installationId");
    private final CachedField.IntegerField resaved = new CachedField.IntegerField(this, "resaved");

    /**
     * Two devices are equal when every described value is; the resave version is not compared.
     */
    public static boolean equalsDevice(Device d1, Device d2) {
        if (d1 == null || d2 == null) return false;

        for (int i = 0; i < d1.getProperties().size(); i++) {
            final CachedField<?> f1 = d1.getProperties().get(i);
            if (f1 == d1.resaved) continue;
            if (!f1.equals(d2.getProperties().get(i).getValue())) return false;
        }
        return true;
    }

    /**
     * Writes every value to the model again, so the next save sends the whole device.
     */
    public void markDirty() {
        for (CachedField<?> property : getProperties()) {
            property.refresh();
        }
    }

    public void setAppName(String value) { appName.setValue(value); }

    public void setAppVersion(String value) { appVersion.setValue(value); }

    public void setSdk(int value) { sdk.setValue(value); }

    public void setRelease(String value) { release.setValue(value); }

    public void setDevice(String value) { device.setValue(value); }

    public void setHardware(String value) { hardware.setValue(value); }

    public void setRadio(String value) { radio.setValue(value); }

    public void setManufacturer(String value) { manufacturer.setValue(value); }

    public void setModel(String value) { model.setValue(value); }

    public void setProduct(String value) { product.setValue(value); }

    public void setSerial(String value) { serial.setValue(value); }

    public void setAndroidId(String value) { androidId.setValue(value); }

    public String getSimOperator() { return simOperator.getValue(); }

    public void setSimOperator(String value) { simOperator.setValue(value); }

    public void setDeviceId(String value) { deviceId.setValue(value); }

    public void setSubscriberId(String value) { subscriberId.setValue(value); }

    public void setInstallationId(String value) { installationId.setValue(value); }

    public int getResaved() { return resaved.getValue(); }

    public void setResaved(int value) { resaved.setValue(value); }
}
