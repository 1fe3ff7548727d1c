package unnamed;

import com.firebase.client.core.Repo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a single Repo per ClientContext and name.
 */
public class RepoManager {
    private static final RepoManager instance = new RepoManager();

    // Map that maps a ClientContext to (Map of url to Repo)
    private Map<ClientContext, Map<String, Repo>> repos = new HashMap<ClientContext, Map<String, Repo>>();

    public static Repo getRepo(ClientContext ctx, RepoInfo url) {
        return instance.createRepo(ctx, url);
    }

    private Repo createRepo(ClientContext ctx, RepoInfo info) {
        ctx.ensureStarted();
        // The key uses only host and namespace, so RepoInfos that differ only in secure or
        // internalHost share one Repo.
        String repoName = "https://" + info.host + "/" + info.namespace;
        // The check and insert both run under this lock, so concurrent callers always get the same
        // Repo.
        synchronized(this.repos) {
            if (!this.repos.containsKey(ctx)) {
                Map<String, Repo> contextRepos = new HashMap<String, Repo>();
                this.repos.put(ctx, contextRepos);
            }
            Map<String, Repo> contextRepos = this.repos.get(ctx);

            if (!contextRepos.containsKey(repoName)) {
                Repo repo = new Repo(info, ctx);
                contextRepos.put(repoName, repo);
                return repo;
            } else {
                return contextRepos.get(repoName);
            }

        }
    }
}
