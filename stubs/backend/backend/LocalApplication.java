package backend;

import java.io.IOException;

import utils.ApplicationLoader;
import utils.Url;

/**
 * The app as runs and tests start it here: a fresh BackendServer on 127.0.0.1 for each
 * application (the previous one's is stopped), and Url's addresses pointed at it before
 * ApplicationLoader makes its first requests.
 */
public class LocalApplication extends ApplicationLoader {

    private static BackendServer running;
    private BackendServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            if (running != null) {
                running.stop();
            }
            try {
                server = running = BackendServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Url.baseUrl = server.url();
        Url.userImageUrl = server.url() + "/uploads/user/";
        Url.carImageUrl = server.url() + "/uploads/car/";
        super.onCreate();
    }
}
