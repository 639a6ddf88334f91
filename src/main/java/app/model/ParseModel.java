package app.model;

import com.parse.ParseObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse object whose values are cached in {@link CachedField}s. The fields register themselves
 * while the subclass is constructed; the model runs their checks before a pin, an unpin, a fetch
 * from the pin store and an upload.
 */
public abstract class ParseModel extends ParseObject implements Snapshottable {

    private final List<CachedField<?>> properties = new ArrayList<>();

    /**
     * Row id of this object in the local parse table (pId), null while it is not pinned.
     */
    private Long serverVersion;

    private long localTimestamp = System.currentTimeMillis();

    public void addProperty(CachedField<?> property) {
        properties.add(property);
    }

    protected List<CachedField<?>> getProperties() {
        return properties;
    }

    public boolean hasServerVersion() {
        return serverVersion != null;
    }

    @Override
    public Long getServerVersion() {
        return serverVersion;
    }

    @Override
    public void setServerVersion(Long serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    /**
     * Makes every field ready for the upload; the timeout is handed to the fields as the chunk id
     * they upload with. False if any field is not ready.
     */
    public boolean prepareSave(int timeout) {
        boolean ready = true;
        for (CachedField<?> property : properties) {
            ready &= property.isValidToUpload(timeout);
        }
        return ready;
    }

    /**
     * The server now holds this object as it is: the fields are read again from the model.
     */
    public void markSaved() {
        for (CachedField<?> property : properties) {
            property.reload();
        }
    }

    @Override
    public boolean preparePin() {
        boolean ready = true;
        for (CachedField<?> property : properties) {
            ready &= property.isValidToSave();
        }
        return ready;
    }

    @Override
    public boolean prepareUnpin() {
        boolean ready = true;
        for (CachedField<?> property : properties) {
            ready &= property.isValidToDelete();
        }
        return ready;
    }

    @Override
    public boolean checkPinned() {
        boolean valid = true;
        for (CachedField<?> property : properties) {
            valid &= property.isValidToFetch();
        }
        return valid;
    }

    @Override
    public Snapshot toSnapshot() {
        final JSONObject data = new JSONObject();
        final List<String> dirtyKeys = new ArrayList<>();

        for (CachedField<?> property : properties) {
            property.encodeTo(data);
            if (property.isDirty()) {
                dirtyKeys.add(property.getKey());
            }
        }

        final Snapshot snapshot = new Snapshot();
        snapshot.setServerVersion(serverVersion);
        snapshot.setClassName(getClassName());
        snapshot.setObjectId(getObjectId());
        snapshot.setLocalTimestamp(localTimestamp);
        snapshot.setData(data);
        snapshot.setDirtyKeys(dirtyKeys);
        return snapshot;
    }
}
