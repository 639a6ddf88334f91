/*
 * Reads the "iamAlive" reply map: an optional "email" string and a "command" entry converted to a
 * ParseCommand.
 */
package app.live;

import java.util.Map;

import app.model.MapReader;
import app.command.condition.ParseCommand;

public class LiveInfoResponse extends MapReader {
    public LiveInfoResponse(Map<String, Object> values) {
        super(values);
    }

    public ParseCommand getCommand() {
        return getValueAs("command", ParseCommand.class);
    }

    public String getEmail() {
        return getString("email");
    }

    /**
     * Lets the controller tell a reply without an email apart from one whose email it should
     * apply.
     */
    public boolean hasEmail() {
        return hasValue("email");
    }
}
