package unnamed;

/**
 * The application's event bus (greenrobot EventBus).
 */
public class EventBus {

    public static de.greenrobot.event.EventBus getInstance() {
        return de.greenrobot.event.EventBus.getDefault();
    }
}
