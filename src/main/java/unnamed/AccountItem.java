package unnamed;

/**
 * A piece of per-account data an AccountStore keeps beside the user.
 */
public interface AccountItem {
}
