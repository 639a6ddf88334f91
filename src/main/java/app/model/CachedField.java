package app.model;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.log.AppLog;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.YoutubeTest;
import app.parse.ParseHelper;
import app.parse.ParseHelper.FileData;

/**
 * Buffers the value of a single field of a model.
 *
 * @param <T>
 *            the type of the cached value.
 */
public abstract class CachedField<T> {

    /**
     * Simple {@link ValueStore} that falls back to its default value when it is
     * set to null.
     *
     * @param <T>
     *            this value holder's type.
     */
    public static class ValueHolder<T> implements ValueStore<T> {

        private final T defaultValue;

        private T value;

        public ValueHolder() {
            this(null);
        }

        public ValueHolder(T value) {
            defaultValue = value;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (value == null)
                return obj == null;

            return value.equals(obj);
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public int hashCode() {
            if (value == null)
                return 0;

            return value.hashCode();
        }

        @Override
        public void set(T value) {
            this.value = value == null ? defaultValue : value;
        }
    }

    /**
     * Used for values that have a constant wrapper object but a flexible value
     * inside.
     *
     * @param <T>
     *            the type of this wrapper's value
     */
    public interface ValueStore<T> {
        T get();
        void set(T value);
    }

    /**
     * Binds the pointer field to VkontakteTest, so fetch and decode return objects typed by that
     * class.
     */
    public static class ModelPointerField extends ParseObjectField<VkontakteTest> {
        public ModelPointerField(ParseModel model, String key) {
            super(VkontakteTest.class, model, key);
        }
    }

    /**
     * Binds the list field to YoutubeTest; the value is one typed object, not a collection.
     */
    public static class ModelListField extends ParseObjectField<YoutubeTest> {
        public ModelListField(ParseModel model, String key) {
            super(YoutubeTest.class, model, key);
        }
    }

    /**
     * Starts from Target.defaultTarget, and setting null falls back to it. Target.initTargets must
     * run first or the default captured here is null.
     */
    public static class TargetField extends ParseObjectField<Target> {
        public TargetField(ParseModel model, String key) {
            super(Target.class, new ValueHolder<Target>(Target.defaultTarget), model, key);
        }
    }

    public static class ScriptField extends ParseObjectField<CompositeTest> {
        public ScriptField(ParseModel model, String key) {
            super(CompositeTest.class, model, key);
        }
    }

    public static class ReportField extends ParseObjectField<Device> {
        public ReportField(ParseModel model, String key) {
            super(Device.class, model, key);
        }
    }

    /**
     * Field holding a reference to another model, kept as the typed class given at construction.
     */
    public static class ParseObjectField<T extends BaseModel> extends CachedField<T> {

        private final Class<T> type;

        public ParseObjectField(Class<T> clazz, ValueStore<T> holder, ParseModel model, String key) {
            super(holder, model, key);
            type = clazz;
        }

        public ParseObjectField(Class<T> clazz, ParseModel model, String key) {
            this(clazz, new ValueHolder<T>(), model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, T value) {
            ParseHelper.putParseObject(json, key, value);
        }

        @Override
        protected T decodeValue(JSONObject json, String key) {
            return ParseHelper.getTypedObjectFromJson(json, key, type);
        }

        @Override
        protected T fetchValue(ParseModel model, String key) {
            return ParseHelper.getTypedParseObject(model, key, type);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, T value) {
            ParseHelper.putParseValue(model, key, value);
        }

        @Override
        public boolean isValidToDelete() {
            return true;
        }

        /**
         * Swaps the cached object for its pinned local copy when one exists for its server
         * version. A pinned result that is not a ParseModel clears the field to null. The dirty
         * flag is kept as it was, so a clean field is not written back to the model. Always
         * returns true.
         */
        @Override
        public boolean isValidToFetch() {
            T obj = getValue();
            if (obj != null && obj.hasServerVersion()) {
                Snapshottable saved = ParseHelper.getPinned(obj.getServerVersion());
                storeValue(saved instanceof ParseModel ? (T) saved : null, isDirty());
            }

            return true;
        }

        @Override
        public boolean isValidToSave() {

            T obj = getValue();
            // Only objects without a server version are pinned, and the result of pinning decides
            // whether the save may go on.
            if (obj != null && !obj.hasServerVersion()) {
                boolean wasSaved = ParseHelper.pinObject(obj);
                return wasSaved;
            }

            return true;
        }

        @Override
        public boolean isValidToUpload(int chunkId) {
            T obj = getValue();
            // Only dirty referenced objects are sent, tagged with the chunk id. A failed send
            // blocks the upload of this field.
            if (obj != null && obj.isDirty()) {
                boolean wasSaved = ParseHelper.saveObjectAsync(obj, chunkId);
                return wasSaved;
            }

            return true;
        }
    }

    /**
     * Field holding a reference to a {@link ParseUser}.
     */
    public static class UserField extends CachedField<ParseUser> {

        /**
         * Tag for verbose log lines from this field.
         */
        private static final String TAG = "c0$m";

        public UserField(ParseModel model, String key) {
            super(new ValueHolder<ParseUser>(), model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, ParseUser value) {
            ParseHelper.putParseObject(json, key, value);
        }

        @Override
        public boolean isValidToDelete() {
            return true;
        }

        @Override
        public boolean isValidToFetch() {
            return true;
        }

        /**
         * A user that is not saved is only logged and never blocks the save.
         */
        @Override
        public boolean isValidToSave() {
            ParseUser obj = getValue();
            if (obj != null && !ParseHelper.isSavedUser(obj))
                AppLog.verbose(TAG, "Corrupted user found in " + getObjectClassName());

            return true;
        }

        /**
         * Like the save check, an unsaved user is logged but the upload still goes on.
         */
        @Override
        public boolean isValidToUpload(int chunkId) {
            ParseUser obj = getValue();
            if (obj != null && !ParseHelper.isSavedUser(obj))
                AppLog.verbose(TAG, "Corrupted user found in " + getObjectClassName());

            return true;
        }

        @Override
        protected ParseUser decodeValue(JSONObject json, String key) {
            return ParseHelper.getTypedObjectFromJson(json, key, ParseUser.class);
        }

        @Override
        protected ParseUser fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseUser(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, ParseUser value) {
            ParseHelper.putParseValue(model, key, value);
        }

    }

    /**
     * Field for a file that may live locally before it has an uploaded ParseFile.
     */
    public static class FileValueField extends CachedField<FileData> {

        public FileValueField(ParseModel model, String key) {
            super(new ValueHolder<FileData>(), model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, FileData value) {
            ParseHelper.putJsonFile(json, key, value);
        }

        /**
         * Deletes the local copy of the file, if one exists, before the value is dropped. Always
         * allows the delete.
         */
        @Override
        public boolean isValidToDelete() {
            FileData obj = getValue();
            if (obj != null && obj.localFile != null && obj.localFile.exists())
                ParseHelper.deleteFile(obj.localFile);

            return true;
        }

        @Override
        public boolean isValidToFetch() {
            return true;
        }

        @Override
        public boolean isValidToSave() {
            return true;
        }

        @Override
        public boolean isValidToUpload(int chunkId) {
            FileData obj = getValue();
            // A value with no ParseFile has not been uploaded yet, so the local file is exported
            // now.
            if (obj != null && obj.parseFile == null) {
                try {
                    ParseFile file = ParseHelper.exportFile(obj.localFile, obj.fileName,
                                                            chunkId, obj.removeLocal);

                    // A null export blocks the upload and leaves the local value as it is.
                    if (file == null)
                        return false;

                    // Replaces the local value with the uploaded file and marks it for saving to
                    // the model.
                    setValue(new FileData(file));
                    return true;
                } catch (ParseException e) {
                    // Obviously we didn't manage to export the file
                    return false;
                }
            }

            return true;
        }

        @Override
        protected FileData decodeValue(JSONObject json, String key) {
            return ParseHelper.getFileFromJson(json, key);
        }

        @Override
        protected FileData fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseFile(model, key);
        }

        /**
         * Only the uploaded ParseFile is written to the model, so a value that exists only locally
         * writes null.
         */
        @Override
        protected void encodeValue(ParseModel model, String key, FileData value) {
            ParseHelper.putParseValue(model, key, value.parseFile);
        }

    }

    /**
     * Base for plain value fields whose validity checks always succeed.
     *
     * @param <T>
     *            the type of the cached value.
     */
    public static abstract class ValueField<T> extends CachedField<T> {

        public ValueField(ValueStore<T> holder, ParseModel model, String key) {
            super(holder, model, key);
        }

        @Override
        public boolean isValidToDelete() {
            return true;
        }

        @Override
        public boolean isValidToFetch() {
            return true;
        }

        @Override
        public boolean isValidToSave() {
            return true;
        }

        @Override
        public boolean isValidToUpload(int chunkId) {
            return true;
        }

    }

    public static class DateField extends ValueField<Date> {
        public DateField(ParseModel model, String key) {
            super(new ValueHolder<Date>(), model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, Date value) {
            ParseHelper.putJsonDate(json, key, value);
        }

        @Override
        protected Date decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonDate(json, key);
        }

        @Override
        protected Date fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseDate(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, Date value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    /**
     * Defaults to 0.0, so a null value reads back as 0.0, not null.
     */
    public static class DoubleField extends ValueField<Double> {

        public DoubleField(ParseModel model, String key) {
            this(new ValueHolder<Double>(0.0d), model, key);
        }

        public DoubleField(ValueStore<Double> holder, ParseModel model, String key) {
            super(holder, model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, Double value) {
            ParseHelper.putJsonDouble(json, key, value);
        }

        @Override
        protected Double decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonDouble(json, key);
        }

        @Override
        protected Double fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseDouble(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, Double value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    /**
     * Defaults to false, so a null value reads back as false.
     */
    public static class BooleanField extends ValueField<Boolean> {
        public BooleanField(ParseModel model, String key) {
            super(new ValueHolder<Boolean>(false), model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, Boolean value) {
            ParseHelper.putJsonValue(json, key, value);
        }

        @Override
        protected Boolean decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonBoolean(json, key);
        }

        @Override
        protected Boolean fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseBoolean(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, Boolean value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    /**
     * Defaults to 0, so a null value reads back as 0.
     */
    public static class LongField extends ValueField<Long> {
        public LongField(ParseModel model, String key) {
            super(new ValueHolder<Long>(0l), model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, Long value) {
            ParseHelper.putJsonValue(json, key, value);
        }

        @Override
        protected Long decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonLong(json, key);
        }

        @Override
        protected Long fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseLong(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, Long value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    /**
     * Defaults to 0, so getValue never returns null unless a custom holder allows it.
     */
    public static class IntegerField extends ValueField<Integer> {

        public IntegerField(ParseModel model, String key) {
            this(new ValueHolder<Integer>(0), model, key);
        }

        public IntegerField(ValueStore<Integer> holder, ParseModel model, String key) {
            super(holder, model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, Integer value) {
            ParseHelper.putJsonValue(json, key, value);
        }

        @Override
        protected Integer decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonInt(json, key);
        }

        @Override
        protected Integer fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseInt(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, Integer value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    /**
     * Has no default; a null value stays null.
     */
    public static class StringField extends ValueField<String> {

        public StringField(ParseModel model, String key) {
            this(new ValueHolder<String>(), model, key);
        }

        public StringField(ValueHolder<String> holder, ParseModel model, String key) {
            super(holder, model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, String value) {
            ParseHelper.putJsonValue(json, key, value);
        }

        @Override
        protected String decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonString(json, key);
        }

        @Override
        protected String fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseString(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, String value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    public static class JsonField extends ValueField<JSONObject> {

        public JsonField(ParseModel model, String key) {
            this(new ValueHolder<JSONObject>(), model, key);
        }

        public JsonField(ValueHolder<JSONObject> holder, ParseModel model, String key) {
            super(holder, model, key);
        }

        @Override
        public void encodeTo(JSONObject json, String key, JSONObject value) {
            ParseHelper.putJsonValue(json, key, value);
        }

        @Override
        protected JSONObject decodeValue(JSONObject json, String key) {
            return ParseHelper.getJsonObject(json, key);
        }

        @Override
        protected JSONObject fetchValue(ParseModel model, String key) {
            return ParseHelper.getParseJsonObject(model, key);
        }

        @Override
        protected void encodeValue(ParseModel model, String key, JSONObject value) {
            ParseHelper.putParseValue(model, key, value);
        }
    }

    /**
     * Holds the current value. Its wrapper object stays the same while the value inside changes.
     */
    private ValueStore<T> holder = null;

    private final ParseModel model;

    private final String fieldName;

    /**
     * Registers the field with its model during construction. Fields declared as instance
     * initialisers are therefore registered in declaration order, and model must not be null.
     */
    protected CachedField(ValueStore<T> holder, ParseModel model, String key) {
        this.holder = holder;
        this.model = model;
        fieldName = key;

        model.addProperty(this);
    }

    /**
     * Writes the current value into the given JSON object under this field's
     * key.
     *
     * @param json
     *            container for the value.
     */
    public void encodeTo(JSONObject json) {
        encodeTo(json, fieldName, holder.get());
    }

    /**
     * Used to easily set values of a remote JSON object. Useful for server
     * client synchronised values.
     *
     * @param json
     *            container for the value.
     * @param key
     *            name for the value.
     * @param value
     *            the value to store in JSON.
     */
    public abstract void encodeTo(JSONObject json, String key, T value);

    public T getValue() {
        return holder.get();
    }

    protected abstract T decodeValue(JSONObject json, String key);

    protected abstract T fetchValue(ParseModel model, String key);

    /**
     * Compares the held value with obj itself, not with another CachedField, so two fields holding
     * equal values are not equal to each other.
     */
    @Override
    public boolean equals(Object obj) {
        if (holder == null)
            return obj == null;

        return holder.equals(obj);
    }

    /**
     * Dirtiness is tracked per key by the model, not by the field.
     */
    public boolean isDirty() {
        if (model == null)
            return false;

        return model.isDirty(fieldName);
    }

    // Convenience method for access to parent property
    protected String getObjectClassName() {
        return model.getClassName();
    }

    @Override
    public int hashCode() {
        if (holder == null)
            return 0;

        return holder.hashCode();
    }

    /**
     * Prepares the current value for being saved locally.
     *
     * @return true if the value is ready to be saved.
     */
    public abstract boolean isValidToSave();

    /**
     * Prepares the current value for being uploaded.
     *
     * @param chunkID
     *            the upload chunk the value belongs to.
     * @return true if the value is ready to be uploaded.
     */
    public abstract boolean isValidToUpload(int chunkID);

    /**
     * Checks whether the current value can be safely deleted from cache.
     * Implementors may clean up local resources held by the value.
     *
     * @return true if the value can be deleted.
     */
    public abstract boolean isValidToDelete();

    /**
     * Checks whether the current value can be safely updated from cache.
     *
     * @return true if the value is available and valid.
     */
    public abstract boolean isValidToFetch();

    /**
     * Reloads the cached value from the model.
     */
    public void reload() {
        holder.set(fetchValue(model, fieldName));
    }

    /**
     * Changes made through this method are always written to the model as well.
     */
    public void setValue(T value) {
        storeValue(value, true);
    }

    /**
     * Stores given value and, if the save flag is set, also writes it to the
     * parent model.
     *
     * @param value
     *            new value to store.
     * @param save
     *            set to true to also write the value to the parent model.
     */
    public void storeValue(T value, boolean save) {
        holder.set(value);
        if (save)
            saveValue(value);
    }

    /**
     * Used to easily cache values from a provided JSON object. Useful for server
     * client synchronised values.
     *
     * @param json
     *            object containing a value.
     * @param newVersions
     *            keys whose values are also written to the parent model.
     *            Setting this field to null will mark all keys as changed.
     */
    public void decodeFrom(JSONObject json, List<String> newVersions) {
        T value = decodeValue(json, fieldName);
        boolean isNew = newVersions == null || newVersions.contains(fieldName);

        storeValue(value, isNew);
    }

    protected abstract void encodeValue(ParseModel model, String key, T value);

    /**
     * Saves current value from the field in the associated model.
     */
    public void refresh() {
        // Writes the cached value back to the model without changing the cache.
        saveValue(holder.get());
    }

    protected void saveValue(T value) {
        encodeValue(model, fieldName, value);
    }

    @Override
    public String toString() {
        return new StringBuffer().append(getKey()).append(": ").append(getValue()).toString();
    }

    public String getKey() {
        return fieldName;
    }
}
