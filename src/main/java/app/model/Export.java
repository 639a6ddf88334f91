package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Export")
public class Export extends ParseObject {
}
