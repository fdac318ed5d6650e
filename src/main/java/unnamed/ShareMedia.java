package unnamed;

/**
 * What a ShareHandler shares; ShareContent is the one kind the app builds.
 */
public interface ShareMedia {
}
