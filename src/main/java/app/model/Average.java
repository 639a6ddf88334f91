package app.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Average")
public class Average extends ParseObject {
}
