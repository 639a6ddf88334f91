package app.model;

/**
 * Base of the records reported for a place on the map.
 */
public abstract class LocatedModel extends BaseModel {
}
