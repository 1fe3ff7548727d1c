/*
 * Keeps a PathTree of ViewSets, one per listened path, and coordinates listens, completion
 * tracking and event computation. addListener creates views and starts listens. removeListener and
 * error handling remove registrations and return the paths gathered from the affected subtree.
 * updateAndRaise diffs the cached server node against the factory's current node and routes the
 * changes to the views, marking affected queries complete. applyServerOverwrite computes Events
 * for a server write by checking ancestor views and then descendant views. A Completion stored on
 * each ViewSet undoes its listen by unlistening the query set it was created for.
 */
package unnamed;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.utilities.LogWrapper;
import com.firebase.client.core.view.QueryView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewManager {

  private PathTree<ViewSet> viewTree;
  /**
   * Server data seen at the last updateAndRaise; it becomes the old side of the next diff.
   */
  private Node2 serverCache;
  private LogWrapper logger;
  private NodeHolder viewFactory;
  /**
   * May be null. In that case no listens are made, addCompletionListener returns a no-op
   * completion, and addListener treats local data at the path as complete.
   */
  private PersistentConnection listenProvider;
  private Context context;

  public ViewManager(PersistentConnection listenProvider, NodeHolder viewFactory, Context context) {
    this.context = context;
    this.logger = context.getLogger("ViewManager");
    this.listenProvider = listenProvider;
    this.viewFactory = viewFactory;
    this.viewTree = new PathTree<ViewSet>();
    this.serverCache = viewFactory.getNode();
  }

  private static boolean isBooleanAt(PathTree<Boolean> tree, Path path) {
    // findNode stops at the deepest existing node, so a true value on an ancestor also counts.
    // With a marked true, the path a/b yields true; an unset value yields false.
    TreeNode<Boolean> node = tree.findNode(path);
    return (node.value != null && node.value);
  }


  public void addListener(EventSource querySpec, EventRegistration eventRegistration) {
    Path path = querySpec.getPath();
    // The handle may be detached; setting a ViewSet on it links it into the tree.
    PathTree<ViewSet> viewTree = this.viewTree.subTree(path);
    if (logger.logsDebug()) {
      logger.debug("Adding " + eventRegistration.toString() + " callback for path: " + path);
    }

    ViewSet viewSet = viewTree.getValue();
    if (viewSet == null) {
      viewSet = new ViewSet(querySpec.getPath());
      viewTree.setValue(viewSet);
    }

    // Views are keyed by QueryParams equality, so a registration with the same params joins the
    // existing view instead of creating another.
    if (!viewSet.hasViewFor(querySpec.getParams())) {
      View view = createView(querySpec, this.viewFactory.getChild(path), context);
      addViewToTree(viewTree, view);
      view.addEventRegistration(eventRegistration);

      // Checks this path and every ancestor for a complete default view, since that view's data
      // already covers the new view.
      boolean viewIsTainted = viewTree.anyMatch(new PathTree.NodeMatcher<ViewSet>() {
        @Override
        public boolean matches(PathTree<ViewSet> node) {
          ViewSet v = node.getValue();
          if (v != null) {
            View view = v.getDefaultView();
            if (view != null && view.isComplete()) {
              return true;
            }
          }
          return false;
        }
      }, true);

      // Without a listen provider, data already in the factory at the path counts as complete.
      boolean shouldTrackCompletion = viewIsTainted || (listenProvider == null && !this.viewFactory.getChild(path).isEmpty());

      // Completion tracking
      if (shouldTrackCompletion) {
        view.markComplete();
      }
    } else {
      viewSet.getView(querySpec.getParams()).addEventRegistration(eventRegistration);
    }
  }

  /**
   * Remove the event registration.
   * @param eventRegistration If non-null, remove this registration from the view of the query's parameters. If null,
   *                          remove registrations from all views at the query's path.
   * @return The collected paths, or null
   */
  public List<Path> removeListener(EventSource query, EventRegistration eventRegistration) {
    // A null registration passes null params, which makes every view at the path a candidate. With
    // a registration, the query's params select the view, and default params still select all of
    // them.
    Path path = query.getPath();
    PathTree<ViewSet> viewTree = this.viewTree.subTree(path);
    ViewSet viewSet = viewTree.getValue();
    List<Path> ret = null;
    if (viewSet != null) {
      ret = removeEventRegistrations(viewSet, (eventRegistration != null) ? query.getParams() : null, eventRegistration);
    }

    return ret;
  }

  public void setServerCache(Node2 serverCache) {
    this.serverCache = serverCache;
  }

  private boolean hasCompleteAncestor(PathTree<ViewSet> path) {
    // anyAncestorMatches skips this node and checks only its parents.
    return path.anyAncestorMatches(new PathTree.NodeMatcher<ViewSet>() {
      @Override
      public boolean matches(PathTree<ViewSet> node) {
        ViewSet viewSet = node.getValue();
        return viewSet != null && viewSet.isComplete();
      }
    });
  }

  private void addViewToTree(PathTree<ViewSet> viewTree, View newView) {
    ViewSet viewSet = viewTree.getValue();
    // A complete set here or above already receives all the data, so the new view joins without a
    // new listen.
    if (viewSet.isComplete() || this.hasCompleteAncestor(viewTree)) {
      viewSet.putView(newView.getQueryParams(), newView);
    } else {
      Set<QueryParams> queryParamsSet = null;
      // The old set is copied before putView because getQueryParamsSet returns the live key set.
      if (!viewSet.isEmpty()) {
        // This creates a copy of the existing query set
        queryParamsSet = new HashSet<QueryParams>(viewSet.getQueryParamsSet());
      }

      viewSet.putView(newView.getQueryParams(), newView);
      // addCompletionListener listens for the whole updated set, including the new view, and its
      // result replaces the stored completion.
      ViewSet.Completion completion = this.addCompletionListener(viewSet);
      viewSet.setCompletion(completion);

      // We have an existing query set to remove now that it is superseded
      if (queryParamsSet != null) {
        // The new listen covers the old query set, so the old listen is dropped.
        listenProvider.unlisten(newView.getQuery().getPath().toString(), queryParamsSet);
      }
    }

    // Once the set has both its default view and a completion, listens below it are redundant.
    // forEachDescendant excludes this node and runs each descendant's completion, which unlistens
    // it.
    if (viewSet.isComplete()) {
      viewTree.forEachDescendant(new PathTree.NodeVisitor<ViewSet>() {
        @Override
        public void visit(PathTree<ViewSet> node) {
          ViewSet v = node.getValue();
          if (v != null) {
            v.runCompletion();
          }
        }
      });
    }
  }

  /**
   * Captures the path, the query set and the default-view flag now. The listen callback and the
   * guard then act on the queries that were actually listened, even if the set changes later.
   * Running the guard unlistens that captured set and flags the guard as cancelled, so a later
   * successful callback marks nothing complete.
   */
  private ViewSet.Completion addCompletionListener(final ViewSet viewSet) {
    if (listenProvider != null) {
      final Path path = viewSet.getPath();
      final Set<QueryParams> queryParamsSet = new HashSet<QueryParams>(viewSet.getQueryParamsSet());
      final Boolean hasDefaultView = viewSet.hasDefaultView();

      class CompletionGuard implements ViewSet.Completion {
        public Boolean cancelled = false;

        @Override
        public void run() {
          assert !queryParamsSet.isEmpty();
          cancelled = true;
          listenProvider.unlisten(path.toString(), queryParamsSet);
        }
      }

      CompletionGuard completionGuard = new CompletionGuard();

      listenProvider.listen(viewSet, new Firebase.CompletionListener() {
        @Override
        public void onComplete(FirebaseError error, Firebase queryRef) {
          if (error != null) {
            if (logger.logsDebug()) {
              logger.debug("Adding a listener failed for " + viewSet.getPath());
            }
            // On an error, every view in the set is told, and all registrations at the set are
            // removed.
            onError(viewSet, error);
          } else if (!completionGuard.cancelled) {
            if (hasDefaultView) {
              // A default view covers everything below it, so the whole subtree, including this
              // path, is marked complete.
              setQueriesComplete(path, true);
            } else {
              // Only views that are still present for the captured params are marked.
              for (QueryParams qp : queryParamsSet) {
                View view = viewSet.getView(qp);
                if (view != null) {
                  // Completion tracking
                  view.markComplete();
                }
              }
            }
          }
        }
      });

      return completionGuard;
    } else {
      return new ViewSet.Completion() {
        @Override
        public void run() {
        }
      };
    }
  }

  private void onError(ViewSet viewSet, FirebaseError error) {
    for (View view : viewSet.getViews()) {
      view.raiseError(error);
    }
    collectRemovedPaths(viewSet);
  }

  private List<Path> collectRemovedPaths(ViewSet viewSet) {
    return removeEventRegistrations(viewSet, null, null);
  }

  /**
   * Removes matching registrations and any views left empty, and clears the tree value when the
   * set empties. If something was removed and no ancestor set is complete, it returns the paths
   * collectEvents gathers for this subtree. It returns null when an ancestor view still shows this
   * branch.
   */
  private List<Path> removeEventRegistrations(ViewSet viewSet, QueryParams queryParams,
      EventRegistration eventRegistration) {
    Path viewSetPath = viewSet.getPath();
    PathTree<ViewSet> viewTree = this.viewTree.subTree(viewSetPath);
    List<QueryParams> removed = collectRemovableViews(viewSet, queryParams, eventRegistration);

    if (viewSet.isEmpty()) {
      viewTree.setValue(null);
    }

    boolean canCollect = removed.size() > 0 && !this.hasCompleteAncestor(viewTree);
    boolean hasListen = false;

    if (canCollect) {
      // Check whether a view of an ancestor still covers the child on the way up
      PathTree<ViewSet> currentTree = viewTree.getParent();
      String previousKey = viewTree.getName();
      while (!hasListen && currentTree != null) {
        ViewSet currentSet = currentTree.getValue();

        if (currentSet != null) {
          String key = previousKey;
          for (View view : currentSet.getViews()) {
            hasListen = hasListen || ((QueryView) view).isChildInView(key);
            if (hasListen) {
              break;
            }
          }
        }

        previousKey = currentTree.getName();
        currentTree = currentTree.getParent();
      }

      List<Path> removedPaths = null;
      // A complete set skips collection, so the result is null. Taking the completion first clears
      // it, so collectEvents starts a fresh listen for any views left in this set. The old
      // completion then unlistens the previous query set.
      if (!viewSet.isComplete()) {
        // Completion tracking
        ViewSet.Completion completion = viewSet.takeCompletion();
        removedPaths = collectEvents(viewTree);
        if (completion != null) {
          completion.run();
        }
      }

      return hasListen ? null : removedPaths;
    }
    return null;
  }

  private List<Path> collectEvents(PathTree<ViewSet> viewTree) {
    // Collects the paths covered by the views in the sub tree.

    final List<Path> events = new ArrayList<Path>();
    // A set without a completion gets one here, which starts a listen for its current views.
    ViewSet value = viewTree.getValue();
    if (value != null && !value.hasCompletion()) {
      value.setCompletion(this.addCompletionListener(value));
    }

    // A default view covers its whole subtree, so only its path is reported and the descendants
    // are not visited.
    if (value != null && value.hasDefaultView()) {
      events.add(value.getPath());
    } else {
      // Collect the paths over all views
      if (value != null) {
        Set<String> alreadyAdded = new HashSet<String>();
        // Each visible child is reported once as a child path, even when several views show the
        // same key.
        for (View view : value.getViews()) {
          // For each view, collect all of its child keys
          for (Map.Entry<ChildKey, Node2> entry : (ChildrenNode) view.getVisibleNode()) {
            String childKey = entry.getKey().asString();
            if (!alreadyAdded.contains(childKey)) {
              alreadyAdded.add(childKey);
              events.add(value.getPath().child(ChildKey.fromString(childKey)));
            }
          }
        }
      }

      viewTree.forEachChild(new PathTree.NodeVisitor<ViewSet>() {
        @Override
        public void visit(PathTree<ViewSet> node) {
          events.addAll(collectEvents(node));
        }
      });
    }

    return events;
  }

  private List<QueryParams> collectRemovableViews(ViewSet viewSet, QueryParams queryParams,
      EventRegistration eventRegistration) {
    List<QueryParams> removed = new ArrayList<QueryParams>();
    Iterator<QueryParams> viewIterator = viewSet.getQueryParamsSet().iterator();

    while (viewIterator.hasNext()) {
      QueryParams params = viewIterator.next();
      // Null or default params select every view; any other params select only the view with equal
      // params.
      if (queryParams == null || queryParams.isDefault() || params.equals(queryParams)) {
        View view = viewSet.getView(params);
        view.removeEventRegistration(eventRegistration);

        if (!view.hasEventRegistrations()) {
          // Removing through the key-set iterator removes the view from the set's map.
          viewIterator.remove();
          removed.add(params);

          // A specific query removes at most one view
          if (queryParams != null) {
            break;
          }
        }
      }
    }

    return removed;
  }

  private View createView(EventSource query, Node2 node, Context context) {
    if (query.getParams().isDefault()) {
      return new ValueView(query, node, context);
    } else {
      return new QueryView(query, node, context);
    }
  }

  public void updateAndRaise(Path path, List<Path> changedChildren) {
    if (logger.logsDebug()) {
      logger.debug("Raising events for " + path.toString());
    }
    // Each changed path is marked true. isBooleanAt later treats anything at or below a marked
    // path as affected.
    PathTree<Boolean> affectedTree = new PathTree<Boolean>();
    for (Path affectedPath : changedChildren) {
      affectedTree.subTree(affectedPath).setValue(true);
    }

    Node2 oldServerNode = this.serverCache;
    Node2 newServerNode = this.viewFactory.getNode();
    // Both the old and the new node are read before the cache is replaced; computeChanges diffs
    // them for the views in the tree.
    serverCache = newServerNode;

    final PathTree<Boolean> finalAffectedTree = affectedTree;
    ChangeCalculator.computeChanges(oldServerNode, newServerNode, path, this.viewTree, new ChangeCalculator.ChangeListener() {
      @Override
      public void onDiff(Path changePath, Node2 snapshot,
          List<Change> changes) {
        if (logger.logsDebug()) {
          logger.debug("Doing onDiff with changes: " + (changes == null ? "null changes" : changes.toString()));
        }
        if (path.contains(changePath)) {
          // For a listed change, descendant sets are marked before the changes are applied. The
          // set at the change path itself is marked only afterwards, because setQueriesComplete
          // with false leaves that set out.
          boolean markComplete = isBooleanAt(finalAffectedTree, changePath);
          if (markComplete) {
            setQueriesComplete(changePath, false);
          }

          applyChangesToViews(changePath, snapshot, changes);

          if (markComplete) {
            setQueriesComplete(changePath, true);
          }
        } else {
          applyChangesToViews(changePath, snapshot, changes);
        }
      }
    });

    // If this path is listed, or lies under a listed ancestor, its whole subtree is marked once
    // all changes are applied.
    if (isBooleanAt(affectedTree, path)) {
      setQueriesComplete(path, true);
    }
  }

  /**
   * Ancestor events come first. If the ancestor walk gave exactly one event and that event's node
   * or the snapshot is empty, that event is returned alone. Otherwise the events for path and its
   * descendants are appended.
   */
  public List<Event> applyServerOverwrite(Path path, Node2 snap, NodeHolder viewCache) {
    final List<Event> events = computeAncestorEvents(path, snap, viewCache);
    if (events.size() == 1 && (events.get(0).getNode().isEmpty() || snap.isEmpty())) {
      return events;
    } else {
      PathTree<ViewSet> affectedTree = this.viewTree.subTree(path);
      ViewSet affectedViewSet = affectedTree.getValue();
      if (affectedViewSet != null) {
        if (affectedViewSet.hasDefaultView()) {
          events.add(new Event(snap, path));
        } else {
          events.addAll(computeChildEvents(affectedViewSet, affectedTree, snap, viewCache));
        }
      } else {
        // With no set at path, each descendant set gets events for its own part of the snapshot.
        events.addAll(computeEventsForNode(snap, affectedTree, viewCache));
      }
      return events;
    }
  }

  private List<Event> computeAncestorEvents(Path path, Node2 snap, NodeHolder viewCache) {
    // key is the name of the child, one level below tree, on the way to path.
    PathTree<ViewSet> tree = this.viewTree.subTree(path);
    String key = tree.getName();
    tree = tree.getParent();

    List<Event> events = new ArrayList<Event>();
    while (tree != null) {
      ViewSet value = tree.getValue();
      if (value != null) {
        // A default view on any ancestor covers path, so a single event with the snapshot replaces
        // everything gathered so far.
        if (value.hasDefaultView()) {
          List<Event> subEvents = new ArrayList<Event>();
          subEvents.add(new Event(snap, path));
          return subEvents;
        } else {
          // The ancestor's merged view states decide whether the branch toward path is shown. In
          // view or entering view gives a single snapshot event. Leaving view adds an empty event,
          // and the walk goes on.
          Map<ChildKey, QueryView.ViewState> result = computeViewStates(path, value, snap, viewCache);
          ChildKey childKey = ChildKey.fromString(key);
          if (result.containsKey(childKey)) {
            QueryView.ViewState viewState = result.get(childKey);
            if (viewState == QueryView.ViewState.IN_VIEW || viewState == QueryView.ViewState.ENTERING_VIEW) {
              List<Event> subEvents = new ArrayList<Event>();
              subEvents.add(new Event(snap, path));
              return subEvents;
            } else if (viewState == QueryView.ViewState.LEAVING_VIEW) {
              events.add(new Event(Nodes.getEmptyNode(), path));
            }
          }
        }
      }
      key = tree.getName();
      tree = tree.getParent();
    }

    return events;
  }

  private List<Event> computeEventsForNode(final Node2 node, PathTree<ViewSet> tree, final NodeHolder viewCache) {
    ViewSet viewSet = tree.getValue();
    if (viewSet != null) {
      if (viewSet.hasDefaultView()) {
        return Arrays.asList(new Event(node, tree.getPath()));
      } else {
        return computeChildEvents(viewSet, tree, node, viewCache);
      }
    } else {
      final List<Event> events = new ArrayList<Event>();
      tree.forEachChild(new PathTree.NodeVisitor<ViewSet>() {
        @Override
        public void visit(PathTree<ViewSet> child) {
          // A leaf node has no children, so every child set gets the empty node.
          Node2 childNode = node.isLeafNode() ? Nodes.getEmptyNode() : node.getImmediateChild(ChildKey.fromString(child.getName()));
          events.addAll(computeEventsForNode(childNode, child, viewCache));
        }
      });
      return events;
    }
  }

  /**
   * Builds one snapshot event for the set's path that holds every in-view or entering child. It
   * adds an empty event for each leaving child, and recurses into leaving and out-of-view children
   * for the sets below them. With states a: IN_VIEW and b: LEAVING_VIEW, the list is the event
   * holding only a, then an empty event at path/b, then the events for sets under b.
   */
  private List<Event> computeChildEvents(ViewSet viewSet, PathTree<ViewSet> tree, Node2 node, NodeHolder viewCache) {
    Path path = viewSet.getPath();
    Map<ChildKey, QueryView.ViewState> result = computeViewStates(path, viewSet, node, viewCache);

    Node2 eventSnap = Nodes.getEmptyNode();
    List<Event> events = new ArrayList<Event>();

    for (Map.Entry<ChildKey, QueryView.ViewState> entry : result.entrySet()) {
      ChildKey key = entry.getKey();
      QueryView.ViewState state = entry.getValue();
      Path childPath = new Path(key.asString());
      if (state == QueryView.ViewState.IN_VIEW || state == QueryView.ViewState.ENTERING_VIEW) {
        eventSnap = eventSnap.updateChild(childPath, node.getImmediateChild(key));
      } else if (state == QueryView.ViewState.LEAVING_VIEW) {
        events.add(new Event(Nodes.getEmptyNode(), path.child(key)));
        events.addAll(computeEventsForNode(node.getChild(childPath), tree.subTree(childPath), viewCache));
      } else {
        events.addAll(computeEventsForNode(node.getChild(childPath), tree.subTree(childPath), viewCache));
      }
    }

    // Inserted at index 0, so the aggregate event comes before the per-child events.
    events.add(0, new Event(eventSnap, path));
    return events;
  }

  /**
   * Merges the per-child states over all views. IN_VIEW wins, and two different states also become
   * IN_VIEW, so ENTERING_VIEW from one view and LEAVING_VIEW from another give IN_VIEW. Children
   * of a non-leaf node that no view reported are added as OUT_OF_VIEW.
   */
  private Map<ChildKey, QueryView.ViewState> computeViewStates(final Path path, ViewSet viewSet, final Node2 node, final NodeHolder viewCache) {
    final Map<ChildKey, QueryView.ViewState> result = new HashMap<ChildKey, QueryView.ViewState>();
    for (View view : viewSet.getViews()) {
      Map<ChildKey, QueryView.ViewState> children = ((QueryView) view).computeViewStates(path, node, viewCache);
      for (Map.Entry<ChildKey, QueryView.ViewState> entry : children.entrySet()) {
        ChildKey childKey = entry.getKey();
        QueryView.ViewState viewState = entry.getValue();
        if (viewState == QueryView.ViewState.IN_VIEW) {
          result.put(childKey, QueryView.ViewState.IN_VIEW);
        } else if (!result.containsKey(childKey)) {
          result.put(childKey, viewState);
        } else if (result.get(childKey) == viewState) {
          // Do nothing
        } else {
          result.put(childKey, QueryView.ViewState.IN_VIEW);
        }
      }
    }

    if (!node.isLeafNode()) {
      ChildrenNode childNode = (ChildrenNode) node;
      childNode.forEachChild(new ChildrenNode.ChildVisitor() {
        @Override
        public void visit(ChildKey child, Node2 childNode) {
          if (!result.containsKey(child)) {
            result.put(child, QueryView.ViewState.OUT_OF_VIEW);
          }
        }
      });
    }

    return result;
  }



  /**
   * Every visited set is marked complete. The flag only decides whether the set at path itself is
   * included, and sets are visited children first.
   */
  private void setQueriesComplete(Path path, boolean isComplete) {
    if (logger.logsDebug()) {
      logger.debug("Marking queries complete for " + path.toString());
    }
    this.viewTree.subTree(path).forEachDescendantInOrder(new PathTree.NodeVisitor<ViewSet>() {
      @Override
      public void visit(PathTree<ViewSet> node) {
        ViewSet queryMap = node.getValue();
        if (logger.logsDebug()) {
          logger.debug("Marking queryMap complete:" + queryMap);
        }
        if (queryMap != null) {
          queryMap.markViewsComplete();
        }
      }
    }, isComplete, true);
  }

  private void applyChangesToViews(Path changePath,
      Node2 snap, List<Change> changes) {
    // With no changes, or no set at the change path, there is nothing to apply.
    if (changes == null) {
      return;
    }
    ViewSet viewSet = this.viewTree.subTree(changePath).getValue();
    if (viewSet == null) {
      return;
    }
    for (View view : viewSet.getViews()) {
      view.applyChanges(snap, changes);
    }
  }
}
