/*
 * Wraps the Parse SDK for the app. initializeParse registers the model subclasses, settles on a
 * server URL kept in shared preferences and starts the SDK once; until then getCurrentUser returns
 * null. Factory methods build test records stamped with the session's user, device and a per-type
 * version. Static helpers read and write Parse and JSON fields with null-tolerant defaults, and
 * turn pointers and files into small JSON objects that getObjectFromJson and getFileFromJson read
 * back. Save helpers push objects and files to the server, waiting up to a timeout, and copy
 * objects that have a server version into the local MeasurementDao store, which the pin helpers
 * query and resave.
 */
package app.parse;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import bolts.Task;

import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseExtras;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;
import com.parse.fcm.ParseFCM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rendator.R;
import pl.rendator.rfcore.signal.SimDataProvider;
import pl.rendator.rfcore.signal.SignalState;

import app.BenchmarkConfig;
import app.ConfigManager;
import app.info.AppInfo;
import app.log.AppLog;
import app.model.AppInstallation;
import app.model.Attachment;
import app.model.Average;
import app.model.BaseModel;
import app.model.Device;
import app.model.Export;
import app.model.Feedback;
import app.model.IndoorData;
import app.model.MapImage;
import app.model.Measurement;
import app.model.ParseModel;
import app.model.Report;
import app.model.Script;
import app.model.Snapshottable;
import app.model.Target;
import app.model.UserBoundModel;
import app.command.condition.ParseCommand;
import app.benchmark.tests.BestTargetTest;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.UploadTest;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.WarmUpTest;
import app.benchmark.tests.YoutubeTest;
import app.query.impl.MeasurementDao;

public class ParseHelper {

    /**
     * Log tag passed to the AppLog calls in this class.
     */
    public static final String TAG = "c";

    /**
     * Set only after a complete initialization. It guards repeat calls and gates getCurrentUser.
     */
    private static boolean registered = false;

    /**
     * Synchronized so that concurrent callers cannot both run the setup. Returns false without
     * touching the SDK when no usable server URL is configured, and true once initialized.
     * Subclasses are registered before Parse.initialize, as the Parse SDK requires, so that typed
     * subclasses come back from queries and ParseObject.create.
     */
    public static synchronized boolean initializeParse(Context c) {

		if (registered) return true;

        // hasServerConfig may itself write the parseLink preference, so the getParseLink call
        // below reads the server it settled on.
        if (hasServerConfig() == false) return false;

		ParseObject.registerSubclass(AppInstallation.class);

		ParseObject.registerSubclass(Device.class);

        ParseObject.registerSubclass(Measurement.class);

        ParseObject.registerSubclass(LatencyTest.class);

        ParseObject.registerSubclass(DownloadTest.class);

        ParseObject.registerSubclass(UploadTest.class);
		
		ParseObject.registerSubclass(CompositeTest.class);
		
		ParseObject.registerSubclass(Report.class);
		
		ParseObject.registerSubclass(YoutubeTest.class);
		
		ParseObject.registerSubclass(BestTargetTest.class);

		ParseObject.registerSubclass(Target.class);

        ParseObject.registerSubclass(Average.class);
        
        ParseObject.registerSubclass(WarmUpTest.class);
        
        ParseObject.registerSubclass(YoutubeTest.class);
        
        ParseObject.registerSubclass(VkontakteTest.class);
        
        ParseObject.registerSubclass(StreamingTest.class);

        ParseObject.registerSubclass(Export.class);

		ParseObject.registerSubclass(ParseCommand.class);

        ParseObject.registerSubclass(Feedback.class);

        ParseObject.registerSubclass(MapImage.class);

        ParseObject.registerSubclass(IndoorData.class);

        ParseObject.registerSubclass(Script.class);

        ParseObject.registerSubclass(Attachment.class);

		String link = getParseLink();
		
		Parse.initialize(new Parse.Configuration.Builder(c)
		  .applicationId(c.getString(R.string.parse_app_id))
		  .clientKey(c.getString(R.string.parse_client_key))
		  .server(link)
		  .enableLocalDataStore()
		  .build());

        ParseUser.enableRevocableSessionInBackground();

        ParseFacebookUtils.initialize(c);
        ParseTwitterUtils.initialize(c.getString(R.string.twitter_consumer_key), c.getString(R.string.twitter_consumer_secret));

		Parse.setLogLevel(Parse.LOG_LEVEL_ERROR);
		
		Target.initTargets();

        // register for push if the installation has no device token yet
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // A null installation skips push registration rather than failing.
            final AppInstallation installation = getCurrentInstallation();
            if (installation != null && installation.getDeviceToken() == null) {
                ParseFCM.register(c.getApplicationContext());
            }
        }

        // Set last, so an exception in any earlier step leaves the flag false and the next call
        // runs the whole setup again.
        registered = true;
        return true;
    }

    /**
     * A stored link that appears in AppInfo.fallbackNames is accepted. Otherwise, when there is
     * exactly one fallback name, that name is stored and accepted. With no fallback names, or with
     * two or more names and no matching stored link, this returns false and initialization is
     * skipped. Example: fallbackNames of length 1 and no stored link stores fallbackNames[0] and
     * returns true.
     */
    private static boolean hasServerConfig() {

        final String[] fallbackNames = AppInfo.fallbackNames;
        if (fallbackNames == null || fallbackNames.length == 0) {
            return false;
        }

        final String server = getParseLink();
        if (isKnownServer(server)) {
            return true;
        }

        if (fallbackNames.length == 1) {
            saveParseLink(fallbackNames[0]);
            return true;
        }

        return false;
    }

    /**
     * Returns null when the preferences object is unavailable or no link has been stored.
     */
    private static String getParseLink() {
		final SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
		
		if(prefs==null) return null;
		
		return prefs.getString("parseLink", null);
	}

    /**
     * Exact, case-sensitive match against the fallback names. Null or empty links are rejected
     * before the list lookup.
     */
    private static boolean isKnownServer(String server) {
        if (server == null || server.isEmpty()) return false;
        final List<String> fallbackList = Arrays.asList(AppInfo.fallbackNames);
        return fallbackList.contains(server);
    }

    /**
     * commit writes the preference before returning. The method does nothing when preferences are
     * unavailable.
     */
    public static void saveParseLink(String link) {
		final SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
		
		if(prefs==null) return;
		
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("parseLink", link);
		
		editor.commit();
	}
	
	/**
	 * Returns null until initializeParse has succeeded, so the SDK is not queried before setup.
	 */
	public static ParseUser getCurrentUser() {
		if(!registered) return null;
		
		return ParseUser.getCurrentUser();
	}

    /**
     * The cast holds only when AppInstallation is registered with the SDK, as initializeParse
     * does.
     */
    public static AppInstallation getCurrentInstallation() {
        return (AppInstallation) ParseInstallation.getCurrentInstallation();
    }

    /**
     * Build.getRadioVersion exists from API 14 on. Older releases fall back to the Build.RADIO
     * field.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static String getRadioVersion() {		
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
            return Build.RADIO;
        else 
            return Build.getRadioVersion();
    }

    /**
     * Stamps a new record with the current session's user and device and a schema version. Every
     * factory below goes through here, so a change to the session source affects all of them.
     */
    private static void applyDefaults(UserBoundModel model, int version) {
		ConfigManager.SessionState session = Bootstrap.instance.getConfigManager().getState();

        model.setUser(session.getUser());

        model.setDevice(session.getDevice());
		
		model.setVersion(version);
	}
	
	/**
	 * The prepared timestamp is taken when the object is built, not when it is saved.
	 */
	public static Measurement newDeviceEvent() {
		Measurement obj = new Measurement();

        applyDefaults(obj, 1);
		
		obj.setPreparedAt(new Date());
		
		return obj;
	}

	public static BestTargetTest newBestTargetTest() {
		BestTargetTest record = new BestTargetTest();
		
		applyDefaults(record, 5);
		
		return record;
	}
	
	/**
	 * Uses version 8, the same as the download, latency and composite factories.
	 */
	public static UploadTest newUploadTest() {
		UploadTest record = new UploadTest();
		
		applyDefaults(record, 8);
		
		return record;
	}
	
	public static DownloadTest newDownloadTest() {
		DownloadTest record = new DownloadTest();
		
		applyDefaults(record, 8);
		
		return record;
	}
	
	public static LatencyTest newLatencyTest() {
		LatencyTest record = new LatencyTest();
		
		applyDefaults(record, 8);
		
		return record;
	}
	
	public static CompositeTest newCompositeTest() {
		CompositeTest record = new CompositeTest();
		
		applyDefaults(record, 8);
		
		return record;
	}
	
	public static YoutubeTest newYoutubeTest() {
		YoutubeTest record = new YoutubeTest();
		
		applyDefaults(record, 1);
		
		return record;
	}
    
    public static VkontakteTest newVkontakteTest() {
        VkontakteTest record = new VkontakteTest();
        
        applyDefaults(record, 1);
        
        return record;
    }
    
    public static WarmUpTest newWarmUpTest() {
        WarmUpTest record = new WarmUpTest();
        
        applyDefaults(record, 1);
        
        return record;
    }
    
    /**
     * Besides the defaults, attaches the session notifier's counters as the listener, so a session
     * state must exist when the record is created.
     */
    public static StreamingTest newStreamingTest() {
        StreamingTest record = new StreamingTest();
        
        applyDefaults(record, 1);
        
        record.setListener(Bootstrap.instance.getConfigManager().getState().getNotifier().getCounters());
        
        return record;
    }

	/**
	 * Describes a file held locally, uploaded, or both. fileToJson and getFileFromJson carry it to
	 * and from JSON, with removeLocal stored under the key fileRemove.
	 */
	public static class FileData {
		public final ParseFile parseFile;
		public final String fileName;
		public final File localFile;
		public final boolean removeLocal;

		/**
		 * Wraps a file that is already uploaded, under its SDK name and with no local copy.
		 * parseFile must not be null, because its name is read here.
		 */
		public FileData(ParseFile parseFile) {
			this(parseFile, null, parseFile.getName(), false);
		}

		public FileData(File localFile, String fileName, boolean removeLocal) {
			this(null, localFile, fileName, removeLocal);
		}

		public FileData(ParseFile parseFile, File localFile, String fileName, boolean removeLocal) {
			this.parseFile = parseFile;
			this.fileName = fileName;
			this.localFile = localFile;
			this.removeLocal = removeLocal;
		}
	}
	
	/**
	 * isDataAvailable is checked first, so an unfetched key yields null instead of the SDK's
	 * no-data error.
	 */
	public static ParseUser getParseUser(ParseModel po, String key) {
		if(!po.isDataAvailable(key)) return null;
		return po.getParseUser(key);
	}

	/**
	 * Unlike getParseString, this getter and the numeric, date and boolean getters below require
	 * po to be non-null.
	 */
	public static int getParseInt(ParseModel po, String key) {
		return po.getInt(key);
	}

	public static double getParseDouble(ParseModel po, String key) {
		return po.getDouble(key);
	}

	public static long getParseLong(ParseModel po, String key) {
		return po.getLong(key);
	}

	public static String getParseString(ParseModel po, String key) {
		if(po==null) return null;
		return po.getString(key);
	}

	public static Date getParseDate(ParseModel po, String key) {
		return po.getDate(key);
	}

	public static boolean getParseBoolean(ParseModel po, String key) {
		return po.getBoolean(key);
	}

	/**
	 * Null is stored as JSONObject.NULL so the key is written as an explicit null; the SDK rejects
	 * a plain null value in put.
	 */
	public static void putParseValue(ParseModel po, String key, Object value) {
		po.put(key, value==null?JSONObject.NULL:value);
	}

	public static JSONObject getParseJsonObject(ParseModel po, String key) {
		if(po==null) return null;
		return po.getJSONObject(key);
	}

	/**
	 * Returns null on malformed input after printing the stack trace, so callers must check the
	 * result.
	 */
	public static JSONObject parseJson(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String jsonToString(JSONObject json) {
		return (json!=null) ? json.toString() : null;
	}

	// returns string or default value
	public static String getJsonString(JSONObject json, String key) {
		// A key that is absent or holds JSON null yields null.
		return (json==null || json.isNull(key)) ? null : json.optString(key, defaultString);
	}

	// returns int or 0
	public static int getJsonInt(JSONObject json, String key) {
		// Missing, null and non-numeric values all become 0. A numeric string such as "42" is
		// converted to 42 by optInt.
		return (json==null || json.isNull(key)) ? 0 : json.optInt(key, 0);
	}

	public static long getJsonLong(JSONObject json, String key) {
		return (json==null || json.isNull(key)) ? 0 : json.optLong(key, 0L);
	}

	// returns date or null
	public static Date getJsonDate(JSONObject json, String key) {
		// The stored value is epoch milliseconds, as written by putJsonDate. isNull is also true
		// for an absent key, so that key gives null. Example: 1000 gives a Date one second after
		// the epoch.
		final Long l = json.isNull(key) ? null : json.optLong(key);
		return (l==null) ? null : new Date(l);
	}

	// returns double or 0
	public static double getJsonDouble(JSONObject json, String key) {
		return (json==null || json.isNull(key)) ? 0 : json.optDouble(key, (double)0);
	}
	
	// returns boolean or false
	public static boolean getJsonBoolean(JSONObject json, String key) {
		return (json==null || json.isNull(key)) ? false : json.optBoolean(key, false);
	}

	// returns json or null
	public static JSONObject getJsonObject(JSONObject json, String key) {
		return (json==null || json.isNull(key)) ? null : json.optJSONObject(key);
	}

	/**
	 * Swallows JSONException after printing it, so a rejected put leaves the key unchanged and the
	 * caller carries on.
	 */
	private static void putJson(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writing JSONObject.NULL keeps the key present as an explicit null; org.json removes the key
	 * when given a plain null.
	 */
	public static void putJsonValue(JSONObject json, String key, Object value) {
		putJson(json, key, (value==null) ? JSONObject.NULL : value);
	}
	
	public static void putJsonDate(JSONObject json, String key, Date value) {
		// Dates are stored as epoch milliseconds, which getJsonDate reads back.
		putJson(json, key, (value==null) ? JSONObject.NULL : value.getTime());
	}
	
	/**
	 * Non-finite values become JSON null. If they were passed through, put would reject them and
	 * putJson would leave the key unset.
	 */
	public static void putJsonDouble(JSONObject json, String key, Double value) {
		// NaN, Infinity is not a valid number according to JSON definitions
		
		putJson(json, key, 
			(value==null || Double.isInfinite(value) || (Double.isNaN(value.doubleValue()))) 
			? JSONObject.NULL 
			: value);
		
	}

	public static void putJsonFile(JSONObject json, String key, FileData f) {
		putJson(json, key, fileToJson(f));
	}

	public static void putParseObject(JSONObject json, String key, ParseObject po) {
		putJson(json, key, toPointerJson(po));
	}

	// reference to a saved (objectId) or pinned (pId) object
	private static Object toPointerJson(ParseObject po) {
		if(po==null) {
			return JSONObject.NULL;
		}
		
		final String oid = po.getObjectId();
		Long pId = null;
		
		// Only ParseModel instances carry a pinned id. Their server version is written as pId,
		// which getObjectFromJson reads back.
		if(po instanceof ParseModel) {
			pId = ((ParseModel)po).getServerVersion();
		}
		
		// An object with neither id cannot be resolved later, so it is logged and written as JSON
		// null.
		if(oid==null && pId==null) {
			AppLog.error(TAG, "Converting ParseObject that was neither saved nor pinned: " + po);
			return JSONObject.NULL;
		}
		
		final String cname = po.getClassName();
		final JSONObject job = new JSONObject();
		
		// A null oid or pId reaches org.json as a plain null, so that key is left out of the
		// pointer. getObjectFromJson reads a missing objectId or pId as null.
		putJson(job, "objectId", oid);
		putJson(job, "className", cname);
		putJson(job, "pId", pId);
		
		return job;
	}

	/**
	 * Emits fileName and fileRemove always, filePath only when a local file is set and fileUrl
	 * only when an uploaded file is set. getFileFromJson rebuilds FileData from these keys.
	 */
	private static Object fileToJson(FileData f) {
		if(f==null) {
			return JSONObject.NULL;
		}
		
		final JSONObject jf = new JSONObject();
		
		putJson(jf, "fileName", f.fileName);
		
		final File local = f.localFile;
		if(local!=null) {
			putJson(jf, "filePath", local.getAbsolutePath());
		}
		
		final ParseFile parseFile = f.parseFile;
		if(parseFile!=null) {
			putJson(jf, "fileUrl", parseFile.getUrl());
		}
		
		putJson(jf, "fileRemove", f.removeLocal);
		
		return jf;
	}
	
	/**
	 * String.split drops trailing empty strings, so "a,b," gives [a, b]. The returned list is
	 * fixed-size.
	 */
	public static List<String> splitCsv(String value) {
		return Arrays.asList(value.split(","));
	}

	/**
	 * The delimiter is empty only for the first element, so [a, b] becomes "a,b" with no trailing
	 * comma.
	 */
	public static String joinCsv(List<String> value) {
		final StringBuilder sb = new StringBuilder();
		String delimiter = "";
		for(String mode : value) {
			sb.append(delimiter);
			delimiter = ",";
			sb.append(mode);
		}
		return sb.toString();
	}
	
	/**
	 * preparePin runs before the store check, so a failed preparation returns false even when a
	 * store exists. The DAO's insert result is returned as is.
	 */
	public static boolean pinObject(Snapshottable spec) {
		if(spec==null) {
			return false;
		}
		
		if(!spec.preparePin()) {
			AppLog.verbose(TAG, "Pin " + spec.getClassName() + " failed (preparation)");
			return false;
		}
		
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) return false;
		
		return dao.insertParse(spec);
	}

	/**
	 * The order is the reverse of pinObject: the store is checked first, so prepareUnpin runs only
	 * when a DAO exists.
	 */
	public static boolean unpinObject(Snapshottable spec) {
		if(spec==null) {
			return false;
		}
		
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) return false;
		
		if(!spec.prepareUnpin()) {
			AppLog.verbose(TAG, "Unpin " + spec.getClassName() + " failed (preparation)");
			return false;
		}
		
		return dao.deleteParse(spec);
	}

	private static boolean isStoreAvailable(MeasurementDao dao) {
        return dao != null;
	}

	/**
	 * Blocking save with this sequence: prepareSave(-1); a local pin of the prepared state if the
	 * object has a server version; the save; markSaved; a second pin of the saved state. The first
	 * pin happens even when preparation fails, so the local copy exists for savePinnedByName to
	 * resave later. Returns true for null input, and false when preparation or the save fails.
	 */
	public static boolean saveObject(ParseModel o) {
		if(o==null) {
			return true;
		}
		
		final boolean ready = o.prepareSave(-1);
		
		if(o.hasServerVersion()) { 
			pinObject(o);
		}
		
		if(!ready) {
			AppLog.verbose(TAG, "Save " + o.getClassName() + " failed (preparation)");
			return false;
		}
		
		try {
            o.save();
		} catch (ParseException e) {
			AppLog.verboseWithThrowable(TAG, "Save " + o.getClassName() + " failed (" + e.getCode() + ")", e);
			return false;
		} catch (Exception e) {
			AppLog.verboseWithThrowable(TAG, "Save " + o.getClassName() + " failed with unexpected exception", e);
			return false;
		}
		
		// Reached only after a successful save. The pin below then stores the saved state.
		o.markSaved();
		
		if(o.hasServerVersion()) {
            pinObject(o);
		}
		
		return true;
	}

    /**
     * Same sequence as saveObject, but it starts saveInBackground and waits for it. The timeout is
     * in milliseconds, and zero or negative waits without limit. On timeout false is returned and
     * markSaved is skipped, though the background task is not cancelled.
     */
    public static boolean saveObjectAsync(ParseModel o, int timeout) {
        if(o==null) {
            return true;
        }

        final boolean ready = o.prepareSave(timeout);

        if(o.hasServerVersion()) {
            pinObject(o);
        }

        if(!ready) {
            AppLog.verbose(TAG, "Save " + o.getClassName() + " failed (preparation)");
            return false;
        }

        try {
            final Task<Void> task = o.saveInBackground();
            if(timeout<=0) {
                task.waitForCompletion();
            } else {
                if(!task.waitForCompletion(timeout, TimeUnit.MILLISECONDS)) {
                    AppLog.verbose(TAG, "Save " + o.getClassName() + " failed with because of timeout");
                    return false;
                }
            }
            // A faulted task returns false without markSaved, so the pinned copy keeps its
            // pre-save state.
            if(task.isFaulted()) {
                AppLog.verbose(TAG, "Save "  + o.getClassName() + " failed with exception, because: " + AppLog.describeException(task.getError()));
                return false;
            }
        } catch (InterruptedException e) {
            AppLog.verbose(TAG, "Save " + o.getClassName() + " failed with exception, because: " + AppLog.describeException(e));
            return false;
        }

        o.markSaved();

        if(o.hasServerVersion()) {
            pinObject(o);
        }

        return true;
    }

    /**
     * Uses the same wait rules as saveObjectAsync. A null file counts as success.
     */
    public static boolean saveFile(ParseFile parseFile, int timeout) {
        AppLog.debug(TAG, "File save");
        if(parseFile==null) {
			return true;
		}

		try {
            final Task<Void> task = parseFile.saveInBackground();
            if(timeout<=0) {
                task.waitForCompletion();
            } else {
                if(!task.waitForCompletion(timeout, TimeUnit.MILLISECONDS)) {
                    AppLog.verbose(TAG, "Save parseFile failed with because of timeout");
                    return false;
                }
            }
            if(task.isFaulted()) {
                AppLog.verbose(TAG, "Save parseFile failed with exception, because: " + AppLog.describeException(task.getError()));
                return false;
            }
		} catch (InterruptedException e) {
			AppLog.verbose(TAG, "Save parseFile failed with exception, because: " + AppLog.describeException(e));
			return false;
		}
		
		return true;
	}

	/**
	 * Reads the whole file into memory, uploads it under parseFileName and returns the ParseFile.
	 * Returns null when the file is null, missing or empty, or when the upload fails or times out.
	 * The local file is deleted only after a successful upload, and only when removeLocal is set.
	 */
	public static ParseFile exportFile(File file, String parseFileName, int timeout, boolean removeLocal) throws ParseException {
		if(file==null) {
			return null;
		}
		
		AppLog.debug(TAG, "Exporting file " + file.getAbsolutePath());
		byte[] data = readFileBytes(file);
		if(data==null) {
			AppLog.debug(TAG, "File is empty!");
			return null;
		}
		
		ParseFile parseFile = new ParseFile(parseFileName, data);
		if(saveFile(parseFile, timeout)) {
			AppLog.debug(TAG, "File saved to Parse " + parseFile.getUrl());
		} else {
			AppLog.debug(TAG, "File not saved to Parse");
			return null;
		}
		
		if(removeLocal) {
			AppLog.debug(TAG, "Removing local file " + file.getAbsolutePath());
			deleteFile(file);
		}
		
		return parseFile;
	}

	/**
	 * Returns null for a missing or zero-length file, which exportFile treats as nothing to
	 * upload.
	 */
	private static byte[] readFileBytes(File file) {
		byte[] b;

		if(!file.exists()) return null;

		int size = (int)file.length();
		
		if(size==0) return null;
		
		b = new byte[size];
		BufferedInputStream buf = null;
		try {
			buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(b, 0, size);
		} catch (FileNotFoundException e) {
			AppLog.error(TAG, "File not found: " + AppLog.describeException(e));
			return null;
		} catch (IOException e) {
			AppLog.error(TAG, "IO error: " + AppLog.describeException(e));
			return null;
		} finally {
			// Closing in finally releases the stream on both the success and the error paths.
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	/**
	 * File.delete reports failure by returning false, not by throwing, so the catch covers only
	 * thrown exceptions such as a security denial.
	 */
	public static void deleteFile(File file) {
		try {
			file.delete();
		} catch(Exception e) {
			AppLog.error(TAG, "Could not delete file: " + file.getPath());
		}
	}

	/**
	 * Returns the shared store held by Bootstrap. Callers treat null as the store being
	 * unavailable.
	 */
	private static MeasurementDao getDao() {
		return Bootstrap.instance.getMeasurementDao();
	}

	/**
	 * Resaves each pinned object stored under the given class name. Returns -1 when the store is
	 * unavailable, otherwise the count from saveAllPinned.
	 */
	public static int savePinnedByName(String name) {
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) {
			return -1;
		}
		
		List<Long> pin_ids = dao.queryIdsByClassName(name);
		
		return saveAllPinned(pin_ids);
	}
	
	/**
	 * Counts each entry that passes checkPinned, whether or not its save succeeds or it is a
	 * ParseModel. Missing and unpinned entries are skipped without being counted. Example: a null
	 * entry, an unpinned entry and two pinned models give 2.
	 */
	private static int saveAllPinned(List<Long> pin_ids) {
		if(pin_ids==null) return 0;
		
		int c = 0;
		
		final MeasurementDao dao = getDao();
		
		for(Long pin_id : pin_ids) {
			if(!isStoreAvailable(dao)) {
				return -1;
			}
			
			final Snapshottable s = dao.findById(pin_id);

            if(s==null) {
				AppLog.verbose(TAG, "Corrupted (null) pinned object at pinId " + pin_id);
				continue;
			}
			
			if(!s.checkPinned()) {
				continue;
			}
			
			if(s instanceof ParseModel) {
				saveObject((ParseModel)s);
			} else {
				AppLog.error(TAG, "Corrupted (not parse) pinned object " + s.getClassName());
			}
			
			c++;
		}
		return c;
	}

	/**
	 * Returns the stored object only when checkPinned confirms it. A null id, a missing store or a
	 * missing entry all give null.
	 */
	public static Snapshottable getPinned(Long pinId) {
        if(pinId==null) return null;
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) {
			return null;
		}
		
		final Snapshottable s = dao.findById(pinId);

        if(s==null) {
			return null;
		}
		
		if(!s.checkPinned()) {
			return null;
		}
		
		return s;
	}

	/**
	 * Looks up by class name alone and takes the single entry the DAO returns. castTo gives null
	 * when that entry is not a psClass.
	 */
	public static <T extends Snapshottable> T findPinnedByPinName(String name, Class<T> psClass) {
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) {
			return null;
		}
		
		final Snapshottable s = dao.findByClassName(name);
		
		if(s==null) {
			return null;
		}
		
		if(!s.checkPinned()) {
			return null;
		}
		
		return castTo(s, psClass);
	}

    /**
     * psClass.getSimpleName() serves as the stored class name, so a match needs the Java simple
     * name to equal the stored class name. id is the pinned id.
     */
    public static <T extends Snapshottable> T findPinnedById(Long id, Class<T> psClass) {
        final MeasurementDao dao = getDao();

        if(!isStoreAvailable(dao)) {
            return null;
        }

        final Snapshottable s = dao.findByClassNameAndPid(psClass.getSimpleName(), id);

        if(s==null) {
            return null;
        }

        if(!s.checkPinned()) {
            return null;
        }

        return castTo(s, psClass);
    }

    /**
     * -1 signals an unavailable store, which keeps it distinct from a count of 0.
     */
    public static <T extends Snapshottable> int countPinned(String className) {
		AppLog.debug(TAG, "Count for " + className);
		
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) {
			return -1;
		}
		
		return dao.countByClassName(className);
	}

	/**
	 * For each pinned Device whose resaved marker is below version, raises the marker to version,
	 * marks the object dirty and saves it. Devices already at or above version are skipped and not
	 * counted. Example: version 3 with devices at 2 and 3 saves only the first and returns 1.
	 */
	public static int updateDeviceVersion(int version) {
		final String className = "Device";
		final MeasurementDao dao = getDao();
		
		if(!isStoreAvailable(dao)) {
			return -1;
		}
		
		final List<Long> pin_ids = dao.queryIdsByClassName(className);
		int c = 0;

        if(pin_ids==null) return 0;
		
		for(Long pin_id : pin_ids) {
			if(!isStoreAvailable(dao)) {
				return -1;
			}
			
			Snapshottable s = dao.findById(pin_id);
			
			if(s==null) {
				AppLog.verbose(TAG, "Corrupted (null) pinned object at pinId " + pin_id);
				continue;
			}
			
			if(!s.checkPinned()) {
				continue;
			}
			
			if(s instanceof Device) {
				Device m = (Device)s;
				if(version<=m.getResaved()) continue;
				m.setResaved(version);
				m.markDirty();
				saveObject((Device)s);
			} else {
				AppLog.error(TAG, "Corrupted (not parse) pinned object " + s.getClassName());
			}
			
			c++;
		}
		return c;
	}

	/**
	 * ParseObject.create returns the registered subclass for the class name. Classes that are not
	 * registered, or that do not extend BaseModel, give null.
	 */
	public static Snapshottable createFromSpec(Snapshottable.Snapshot spec) {
		final ParseObject po = ParseObject.create(spec.getClassName());
		
		if(!(po instanceof BaseModel)) return null;
		
		final BaseModel model = (BaseModel)po;
		
		model.restoreFromSnapshot(spec);
		return model;
	}

	/**
	 * Returns null for null input as well as for a type mismatch, because Class.cast accepts null.
	 */
	public static <T> T castTo(Object o, Class<T> target) {
		try {
			return target.cast(o);
		} catch(ClassCastException e) {
			return null;
		}
	}

	/**
	 * Fallback value that getJsonString passes to optString.
	 */
	private static final String defaultString = null;

	public static boolean equalsSafe(Object o1, Object o2) {
		return (o1==null) ? (o2==null) : o1.equals(o2);
	}

	/**
	 * Returns one of three values. true: both arguments are the same reference, including both
	 * null. false: exactly one is null, or both objectIds are set and differ. null: the ids cannot
	 * decide. Example: distinct objects that both have id "a" give null, not true.
	 */
	public static Boolean compareObjectIds(ParseObject o1, ParseObject o2) {
		if(o1==o2) return true;
		if(o1==null || o2==null) return false;
		if(o1.getObjectId()!=null && o2.getObjectId()!=null && !equalsSafe(o1.getObjectId(), o2.getObjectId())) {
			return false;
		}
		return null;
	}

	/**
	 * Reverses fileToJson. A non-blank fileUrl yields an uploaded file reference plus the local
	 * path; otherwise the result is local-only. fLocal is created even when filePath is absent.
	 */
	public static FileData getFileFromJson(JSONObject json, String key) {
		if(json.isNull(key)) {
			return null;
		}
		
		final JSONObject jf = json.optJSONObject(key);
		
		final String fName = jf.optString("fileName");
		final File fLocal = new File(jf.optString("filePath"));
		final String fUrl = jf.optString("fileUrl");
		final boolean fRemove = jf.optBoolean("fileRemove", false);
		
		return (!isBlank(fUrl)) ? 
			new FileData(ParseExtras.uploadedFile(fUrl, fName), fLocal, fName, fRemove) : 
			new FileData(fLocal, fName, fRemove);
	}
	
	/**
	 * Wraps the model's file with no local copy, or returns null when the key holds no file.
	 */
	public static FileData getParseFile(ParseModel model, String key) {
		final ParseFile parseFile = model.getParseFile(key);
		
		if(parseFile==null) return null;
		
		return new FileData(parseFile);
	}

	/**
	 * Reverses toPointerJson into an unfetched pointer object. For ParseModel results, pId sets
	 * the server version, and an absent or null pId clears it.
	 */
	public static ParseObject getObjectFromJson(JSONObject json, String key) {
		if(json.isNull(key)) {
			return null;
		}
		
		JSONObject jpo = json.optJSONObject(key);
		
		final String oid = jpo.isNull("objectId") ? null : jpo.optString("objectId");
		final String cname = jpo.optString("className");
		
		if(cname==null) return null;
		
		ParseObject object = ParseObject.createWithoutData(cname, oid);
		
		if(object instanceof ParseModel) {
			final BaseModel m = (BaseModel)object;
			if(jpo.has("pId") && !jpo.isNull("pId")) {
				m.setServerVersion(jpo.optLong("pId"));
			} else {
				m.setServerVersion(null);
			}
		}
		
		return object;
	}

	/**
	 * Uses the same isDataAvailable guard as getParseUser. castTo then returns null on a type
	 * mismatch.
	 */
	public static <T extends ParseObject> T getTypedParseObject(ParseModel model, String key, Class<T> target) {
		if(!model.isDataAvailable(key)) return null;
		final ParseObject po = model.getParseObject(key);
		
		return castTo(po, target);
	}

	public static <T extends ParseObject> T getTypedObjectFromJson(JSONObject json, String key, Class<T> target) {
		return  castTo(getObjectFromJson(json, key), target);
	}
	
	/**
	 * Waits on the cloud call with the same timeout rules as the save helpers and returns its
	 * result cast to T. Returns null on timeout or interruption. The cast is unchecked, so a type
	 * mismatch surfaces where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T callCloudFunction(String method, Map<String,?> params, int timeout) {
        final String tag = TAG;
        final Task<T> task;
		try {
            task = (Task<T>) ParseCloud.callFunctionInBackground(method, params);
			if(timeout<=0) {
                task.waitForCompletion();
			} else {
                if(!task.waitForCompletion(timeout, TimeUnit.MILLISECONDS)) {
                    AppLog.verbose(tag, "CallFunction " + method + " failed because of timeout");
                    return null;
                }
            }
		} catch (InterruptedException e) {
			AppLog.verbose(tag, "CallFunction " + method + " failed with exception, because: " + AppLog.describeException(e));
			return null;
		}
		return task.getResult();
	}

    /**
     * A string of only whitespace, such as "  ", counts as blank.
     */
    public static boolean isBlank(String value) {
        return (value==null || value.trim().isEmpty());
    }

    /**
     * A user counts as saved once it holds a non-empty objectId, which the server assigns.
     */
    public static boolean isSavedUser(ParseUser user) {
        if(user==null) return false;

        final String oid = user.getObjectId();

        if(oid==null) return false;

        return oid.length() != 0;
    }

    /**
     * Builds a new, unsaved Device from the app config, Build fields and the secure ANDROID_ID.
     * The SIM operator, device id and installation id are set only when their sources are
     * non-null. The subscriber id additionally requires isRooted.
     */
    public static Device buildDeviceInfo(Context context, AppInstallation installation, SimDataProvider.SimData simData,
                                                SignalState signalData, boolean isRooted) {
        final BenchmarkConfig config = Bootstrap.instance.getBenchmarkConfig();

        final Device d = new Device();

        d.setAppName(config.appLabel);
        d.setAppVersion(config.versionName);
        d.setSdk(config.sdkVersion);
        d.setRelease(Build.VERSION.RELEASE);
        d.setDevice(Build.DEVICE);
        d.setHardware(Build.HARDWARE);
        d.setRadio(ParseHelper.getRadioVersion());
        d.setManufacturer(Build.MANUFACTURER);
        d.setModel(Build.MODEL);
        d.setProduct(Build.PRODUCT);
        d.setSerial(Build.SERIAL);
        d.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        if(simData!=null) {
            d.setSimOperator(simData.operatorName);
        }

        if (signalData!=null) {
            d.setDeviceId(signalData.getDeviceId().getValue());
            if(isRooted) {
                d.setSubscriberId(signalData.getSubscriberId().getValue());
            }
        }

        if(installation!=null) {
            d.setInstallationId(installation.getInstallationId());
        }

        return d;
    }

    /**
     * Pauses or resumes the SDK's queue of eventual saves.
     */
    public static void setPaused(boolean paused) {
        ParseExtras.pause(paused);
    }

}
