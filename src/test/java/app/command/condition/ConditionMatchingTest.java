package app.command.condition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.reflect.DirectAccessor;
import pl.rendator.rfcore.signal.SignalStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConditionMatchingTest {

    private static boolean matches(ConditionFactory factory, String json) throws Exception {
        return factory.parseConditions(new JSONArray(json)).matches();
    }

    @Test
    public void commandConditionIsAnOrOfAnds() throws Exception {
        SignalStore store = new SignalStore(new DirectAccessor());
        ((MutableLiveData<String>) store.APN.getValue()).setValue("internet");
        ((MutableLiveData<Integer>) store.BATTERY_PERCENTAGE.getValue()).setValue(80);
        ConditionFactory factory = new ConditionFactory(store);

        // Values compare as trimmed text ignoring case, so a JSON number matches an Integer.
        assertTrue(matches(factory, "[{\"apn\":\" INTERNET\",\"batteryPercentage\":80}]"));
        assertFalse(matches(factory, "[{\"apn\":\"internet\",\"batteryPercentage\":50}]"));
        assertTrue(matches(factory, "[{\"apn\":\"wap\"},{\"batteryPercentage\":\"80\"}]"));
        assertFalse(matches(factory, "[{\"apn\":\"wap\"},{\"isCharging\":true}]"));
        // Unknown signals narrow nothing.
        assertTrue(matches(factory, "[{\"noSuchSignal\":1}]"));
    }
}
