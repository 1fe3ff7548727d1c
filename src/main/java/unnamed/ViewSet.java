/*
 * Keeps one path's views keyed by QueryParams, plus an optional Completion that undoes the listen
 * started for them. A set counts as complete only while it has both the default view and a
 * completion.
 */
package unnamed;

import com.firebase.client.core.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A collection of views keyed by their query parameters.
 */
public class ViewSet {

  public interface Completion {
    void run();
  }

  private Map<QueryParams, View> views;
  private Path path;
  private Completion completion;

  public ViewSet(Path path) {
    this.path = path;
    views = new HashMap<QueryParams, View>();
  }

  public Path getPath() {
    return path;
  }

  public boolean hasViewFor(QueryParams queryParams) {
    return views.containsKey(queryParams);
  }

  public boolean hasCompletion() {
    return completion != null;
  }

  public boolean hasDefaultView() {
    return views.containsKey(QueryParams.DEFAULT);
  }

  public View getView(QueryParams queryParams) {
    return views.get(queryParams);
  }

  public View getDefaultView() {
    return views.get(QueryParams.DEFAULT);
  }

  public void putView(QueryParams queryParams, View view) {
    views.put(queryParams, view);
  }

  public boolean isEmpty() {
    return views.isEmpty();
  }

  public Set<QueryParams> getQueryParamsSet() {
    // Returns the map's live key set, so removing through its iterator removes the view. Callers
    // that need a stable copy must make one.
    return views.keySet();
  }

  public Collection<View> getViews() {
    return views.values();
  }

  public void setCompletion(Completion completion) {
    this.completion = completion;
  }

  /**
   * Runs the completion at most once, because it is cleared after running.
   */
  public void runCompletion() {
    if (completion != null) {
      completion.run();
      completion = null;
    }
  }

  /**
   * Clears the stored completion and hands it to the caller, who then decides whether to run it.
   */
  public Completion takeCompletion() {
    Completion completion = this.completion;
    this.completion = null;
    return completion;
  }

  public void markViewsComplete() {
    for (View view : views.values()) {
      view.markComplete();
    }
  }

  public boolean isComplete() {
    return this.hasDefaultView() && this.hasCompletion();
  }

  @Override
  public String toString() {
    return views.keySet().toString();
  }
}
