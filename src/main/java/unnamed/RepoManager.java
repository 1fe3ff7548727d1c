/*
 * Caches one Repo per Context and repository name in a shared singleton; the first request for a
 * pair creates the Repo through the core RepoManager, and later requests return the cached object.
 * Lookup and creation happen together under a lock on the repos map.
 */
package unnamed;

import com.firebase.client.core.Context;
import com.firebase.client.core.Repo;
import com.firebase.client.core.RepoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a single Repo per Context and name.
 */
public class RepoManager {
    private static final RepoManager instance = new RepoManager();

    // Map that maps a Context to (Map of url to Repo)
    private Map<Context, Map<String, Repo>> repos = new HashMap<Context, Map<String, Repo>>();

    public static Repo getRepo(Context ctx, RepoInfo url) {
        return instance.createRepo(ctx, url);
    }

    private Repo createRepo(Context ctx, RepoInfo info) {
        ctx.requireStarted();
        // The key uses host and namespace only, so two RepoInfo objects with the same host and
        // namespace but a different secure flag or internalHost share one Repo.
        String repoName = "https://" + info.host + "/" + info.namespace;
        synchronized(this.repos) {
            if (!this.repos.containsKey(ctx)) {
                Map<String, Repo> contextRepos = new HashMap<String, Repo>();
                this.repos.put(ctx, contextRepos);
            }
            Map<String, Repo> contextRepos = this.repos.get(ctx);

            if (!contextRepos.containsKey(repoName)) {
                Repo repo = com.firebase.client.core.RepoManager.getRepo(ctx, info);
                contextRepos.put(repoName, repo);
                return repo;
            } else {
                return contextRepos.get(repoName);
            }

        }
    }
}
