package unnamed;

/**
 * Result of the bareness check; status 1 means found.
 */
public class BarenessResult {
    public int status;
}
