package app.model;

import com.parse.ParseClassName;

import app.query.History;
import app.query.impl.SignalBuffer;

@ParseClassName("Attachment")
public class Attachment extends BaseModel {

    /**
     * Pinned Attachments, saved to the server when the history is exported.
     */
    public static History<Attachment> query() {
        return new SignalBuffer<>(Attachment.class, "Attachment");
    }
}
