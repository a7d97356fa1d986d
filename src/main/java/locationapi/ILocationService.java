package locationapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The work behind com.tallano.location.WzService: the service hands each of its callbacks on. */
public interface ILocationService {
    void attach(Service service);

    IBinder onBind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);

    boolean onUnbind(Intent intent);

    void onDestroy();
}
