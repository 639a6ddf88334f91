package app.model;

import com.parse.ParseClassName;

import java.util.Date;

/**
 * A user's description of a problem, saved with a sample of the signals at that time.
 */
@ParseClassName("Feedback")
public class Feedback extends UserBoundModel {

    private final CachedField.StringField text = new CachedField.StringField(this, "text");

    private final CachedField.DateField preparedAt = new CachedField.DateField(this, "preparedAt");

    public void setText(String value) {
        text.setValue(value);
    }

    public void setPreparedAt(Date date) {
        preparedAt.setValue(date);
        if (date != null) {
            setLocalTimestamp(date.getTime());
        }
    }
}
