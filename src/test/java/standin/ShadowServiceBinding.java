// Stands in for the system's service binding (host-supplied shadow): bindService creates the app's service, binds it and then connects the caller, as Android does.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceBinding extends ShadowContextImpl {
    private static Application app;
    private static final Map<ComponentName, Service> created = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            created.clear();
        }
        ComponentName name = intent.getComponent();
        if (name != null && !created.containsKey(name)) {
            try {
                Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                created.put(name, service);
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(intent));
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return super.bindService(intent, connection, flags);
    }

    /** The last client leaves a service that was only bound: Android unbinds and destroys it. */
    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        for (Service service : created.values()) {
            service.onUnbind(null);
            service.onDestroy();
        }
        created.clear();
    }
}
