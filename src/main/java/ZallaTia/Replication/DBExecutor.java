package ZallaTia.Replication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Jeden wątek w tle dla zapisów do bazy.
 */
public class DBExecutor {
    private static final ExecutorService _writeExecutor = Executors.newSingleThreadExecutor();

    public static ExecutorService getDatabaseWriteExecutor() {
        return _writeExecutor;
    }
}
