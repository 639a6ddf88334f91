package app.model;

import org.json.JSONObject;

import java.util.List;

/**
 * An object that can be pinned to the local parse table as a snapshot and restored from it.
 */
public interface Snapshottable {

    /**
     * Row of the local parse table: the row id (pId), the class, the server object id, the local
     * timestamp, the field data and the keys not yet saved to the server.
     */
    class Snapshot {
        private Long serverVersion;
        private String className;
        private String objectId;
        private long localTimestamp;
        private JSONObject data;
        private List<String> dirtyKeys;

        public Long getServerVersion() {
            return serverVersion;
        }

        public void setServerVersion(Long serverVersion) {
            this.serverVersion = serverVersion;
        }

        public String className() {
            return className;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public long getLocalTimestamp() {
            return localTimestamp;
        }

        public void setLocalTimestamp(long localTimestamp) {
            this.localTimestamp = localTimestamp;
        }

        public JSONObject getData() {
            return data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        public List<String> getDirtyKeys() {
            return dirtyKeys;
        }

        public void setDirtyKeys(List<String> dirtyKeys) {
            this.dirtyKeys = dirtyKeys;
        }
    }

    boolean preparePin();

    boolean prepareUnpin();

    boolean checkPinned();

    String getClassName();

    Long getServerVersion();

    void setServerVersion(Long serverVersion);

    Snapshot toSnapshot();
}
