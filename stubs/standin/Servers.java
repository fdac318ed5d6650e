// Starts the API and IM stand-ins on loopback, joins them, and points the app at them with the kuso.host setting.
package standin;

import standin.api.ApiStandIn;
import standin.im.ImStandIn;

import java.io.IOException;

public final class Servers {
    public final ApiStandIn api;
    public final ImStandIn im = new ImStandIn();

    private Servers() throws IOException {
        api = ApiStandIn.start();
        api.setImAddress("127.0.0.1", im.start());
        im.setTokenCheck(api::isToken);
        System.setProperty("kuso.host", "127.0.0.1:" + api.port());
    }

    public static Servers start() throws IOException {
        return new Servers();
    }

    public void stop() throws IOException {
        System.clearProperty("kuso.host");
        im.stop();
        api.stop();
    }
}
