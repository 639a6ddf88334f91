package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("IndoorData")
public class IndoorData extends ParseObject {
}
