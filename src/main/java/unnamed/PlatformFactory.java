package unnamed;

import com.firebase.client.Logger;

import java.util.List;

/**
 * Creates the platform-specific logger, storage and runtime for a ClientContext.
 */
public interface PlatformFactory {
    public Logger createLogger(ClientContext ctx, Logger.Level level, List<String> components);
    public EventExecutor createStorage(ClientContext ctx);

    public String getPlatformName(ClientContext ctx);

    PlatformRuntime createRuntime(ClientContext ctx);


}
