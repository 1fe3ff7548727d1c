package unnamed;

import com.firebase.client.EventTarget;
import com.firebase.client.RunLoop;
import com.firebase.client.core.Context;
import com.firebase.client.Logger;

import java.util.List;

/**
 * Creates the platform-specific logger, storage and runtime for a Context.
 */
public interface PlatformFactory {
    public Logger createLogger(Context ctx, Logger.Level level, List<String> components);
    public EventTarget createStorage(Context ctx);

    public String getPlatformName(Context ctx);

    RunLoop createRuntime(Context ctx);


}
