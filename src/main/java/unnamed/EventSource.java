package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;

/**
 * What a view listens to: a location of a repo and the query parameters applied there.
 */
public class EventSource {

    private final Repo repo;
    private final Path path;
    private final QueryParams params;

    public EventSource(Repo repo, Path path, QueryParams params) {
        this.repo = repo;
        this.path = path;
        this.params = params;
    }

    public Repo getRepo() {
        return repo;
    }

    public Path getPath() {
        return path;
    }

    public QueryParams getParams() {
        return params;
    }
}
