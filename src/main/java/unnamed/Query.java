package unnamed;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;

/**
 * A reference to a location of a repo, as handed to listeners with the data found there.
 */
public class Query {

    private final Path path;
    private final Repo repo;

    public Query(Path path, Repo repo) {
        this.path = path;
        this.repo = repo;
    }

    public Path getPath() {
        return path;
    }

    public Repo getRepo() {
        return repo;
    }
}
