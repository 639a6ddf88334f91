package app.model;

/**
 * Model that can be rebuilt from a snapshot of the local parse table.
 */
public abstract class BaseModel extends ParseModel {

    /**
     * Restores ids and field values; only the keys that were dirty in the snapshot are written to
     * the model again, so they are sent with the next save.
     */
    public void restoreFromSnapshot(Snapshot snapshot) {
        setServerVersion(snapshot.getServerVersion());
        if (snapshot.getObjectId() != null && snapshot.getObjectId().length() > 0) {
            setObjectId(snapshot.getObjectId());
        }
        setLocalTimestamp(snapshot.getLocalTimestamp());

        for (CachedField<?> property : getProperties()) {
            property.decodeFrom(snapshot.getData(), snapshot.getDirtyKeys());
        }
    }
}
