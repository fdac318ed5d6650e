package unnamed;

/**
 * The database helper each DBHelperFactory table entry holds; no caller opens one yet.
 */
public class DbHelper {
}
