/*
 * Keeps a filtered window of a location's children for a query with start, end and limit bounds,
 * and turns incoming child changes into the events that window should raise. generateEvents builds
 * key/priority filters from the query parameters and finds the limit boundary child with
 * findBoundaryKey. It then applies each change to the shared viewNode and walks the new data to
 * fill or trim the window at that boundary. computeViewStates runs that pipeline as a trial over a
 * merged update and then restores viewNode, so it reports which children would enter, stay in or
 * leave the view without changing it.
 */
package com.firebase.client.core.view;


import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ChangeCalculator;
import unnamed.EventSource;
import unnamed.Change;
import unnamed.ChildrenNode;
import unnamed.NamedNode;
import unnamed.Node2;
import unnamed.NodeHolder;
import unnamed.Nodes;
import unnamed.PathTree;
import unnamed.Priority;
import unnamed.QueryParams;
import unnamed.View;

/**
 * A QueryView represents a view of a location with specified queryParameters. This allows to apply a range of queries
 * to a location.
 */
public class QueryView extends View {

    /**
     * A single bound on a child, judged from its key and the priority of its node; a child is kept
     * only when every filter in the list passes.
     */
    interface ViewFilter {
        boolean matches(ChildKey key, Priority priority);
    }

    /**
     * Starts the parent with the empty node, then installs initialNode together with the events
     * getInitialEvents computes for it.
     */
    public QueryView(EventSource eventSource, Node2 initialNode, Context context) {
        super(eventSource, Nodes.getEmptyNode(), context);
        this.reset(initialNode, this.getInitialEvents(initialNode));
    }

    /**
     * Labels each child key found in the view before or after the update. Example: the view holds
     * a,b and would hold b,c afterwards, giving a LEAVING_VIEW, b IN_VIEW and c ENTERING_VIEW.
     */
    public Map<ChildKey, ViewState> computeViewStates(Path updateJoinPath, final Node2 newMergeSubtree,
                                                      NodeHolder newViewCache) {
        final Map<ChildKey, ViewState> states = new HashMap<ChildKey, ViewState>();
        Node2 originalServerData;
        // Every current child is seeded as IN_VIEW; a leaf view contributes no keys.
        if (!this.viewNode.isLeafNode()) {
            originalServerData = this.viewNode;
            ((ChildrenNode)originalServerData).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visit(ChildKey key, Node2 childNode) {
                    states.put(key, ViewState.IN_VIEW);
                }
            });
        }

        // Make a copy of this.viewNode since it will be modified in generateEvents.
        Node2 originalServerData2 = this.viewNode;
        Node2 newServerData = newViewCache.getNode();

        // The change tree carries a single true marker at the query's path, and the listener below
        // also acts only on diffs whose base path equals that path.
        PathTree changePathTree = new PathTree();
        changePathTree.subTree(this.query.getPath()).setValue(true);

        // The update is given as an otherwise empty tree holding newMergeSubtree at
        // updateJoinPath; each diff reported for the query path goes to generateEvents, which
        // rewrites this.viewNode.
        ChangeCalculator.computeChanges(newServerData, Nodes.getEmptyNode().updateChild(updateJoinPath, newMergeSubtree),
                updateJoinPath, changePathTree, new ChangeCalculator.ChangeListener() {
            @Override
            public void onDiff(Path basePath, Node2 result, List<Change> relativeChanges) {
                if (relativeChanges != null) {
                    Path queryPath = QueryView.this.query.getPath();
                    if (basePath.equals(queryPath)) {
                        QueryView.this.generateEvents(result, relativeChanges);
                    }
                }
            }
        });

        // From here this.viewNode is the post-update view, so keys present only now are
        // ENTERING_VIEW.
        if (!this.viewNode.isLeafNode()) {
            originalServerData = this.viewNode;
            ((ChildrenNode)originalServerData).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visit(ChildKey key, Node2 childNode) {
                    if (!states.containsKey(key)) {
                        states.put(key, ViewState.ENTERING_VIEW);
                    }
                }
            });

            // Any recorded key whose child is empty in the updated view becomes LEAVING_VIEW.
            for (Map.Entry<ChildKey, ViewState> childKeyViewStateEntry : states.entrySet()) {
                Node2 childNode = this.viewNode.getImmediateChild(childKeyViewStateEntry.getKey());
                if (childNode.isEmpty()) {
                    childKeyViewStateEntry.setValue(ViewState.LEAVING_VIEW);
                }
            }
        } else {
            // A leaf after the update has no children, so every previously visible child is
            // leaving.
            for (Map.Entry<ChildKey, ViewState> childKeyViewStateEntry : states.entrySet()) {
                childKeyViewStateEntry.setValue(ViewState.LEAVING_VIEW);
            }
        }

        // Puts back the view saved before computeChanges, undoing the edits generateEvents made,
        // so viewNode ends as this call found it.
        this.viewNode = originalServerData2;
        return states;
    }

    /**
     * True when the view currently holds a non-empty child under that name.
     */
    public boolean isChildInView(String childName) {
        ChildKey childKey = ChildKey.fromString(childName);
        Node2 childVal = this.viewNode.getImmediateChild(childKey);
        return !childVal.isEmpty();
    }

    /**
     * Mutates viewNode as it goes and returns the events to raise, possibly an empty list when no
     * change lands inside the window.
     */
    @Override
    protected List<Change> generateEvents(final Node2 newViewNode, List<Change> changes) {
        // No input changes yields null rather than an empty list.
        if (changes == null || changes.isEmpty()) {
            return null;
        }

        List<ViewFilter> filters = new ArrayList<ViewFilter>();
        final QueryParams params = this.query.getParams();
        ChildKey startPostSnap = null;
        ChildKey endPostSnap = null;
        // With a start name, a combined name-and-priority filter is added, and the priority-only
        // start filter is added in every start case as well.
        if (params.hasStart()) {
            if (params.getStartName() != null) {
                final NamedNode s_ = new NamedNode(ChildKey.fromString(params.getStartName()), params.getStartNode());
                filters.add(new ViewFilter() {
                    @Override
                    public boolean matches(ChildKey key, Priority priority) {
                        NamedNode namedNode = new NamedNode(key, priority);
                        // compareTo below 1 means the start is at or before this child, so the
                        // bound is inclusive.
                        return  s_.compareTo(namedNode) < 1;
                    }
                });
            }

            filters.add(new ViewFilter() {
                @Override
                public boolean matches(ChildKey key, Priority priority) {
                    return params.getStartNode().compareTo(priority) < 1;
                }
            });
        }

        // End bounds mirror the start, except that only one of the two filters is added: the
        // name-and-priority one when a name exists, otherwise the priority-only one when an end
        // priority is set.
        if (params.hasEnd()) {
            if (params.getEndName() != null) {

                final NamedNode e_ = new NamedNode(ChildKey.fromString(params.getEndName()), params.getEndNode());
                filters.add(new ViewFilter() {
                    @Override
                    public boolean matches(ChildKey key, Priority priority) {
                        NamedNode namedNode = new NamedNode(key, priority);
                        return  e_.compareTo(namedNode) > -1;
                    }
                });
            } else if (params.getEndNode() != null) {
                filters.add(new ViewFilter() {
                    @Override
                    public boolean matches(ChildKey key, Priority priority) {
                        return params.getEndNode().compareTo(priority) > -1;
                    }
                });
            }
        }

        // With a limit, the boundary child is counted from the start side when a start is set and
        // from the end otherwise, and becomes one more filter using that child's priority in the
        // new data.
        if (params.hasLimit()) {
            if (params.hasStart()) {
                // Example: new children a,b,c,d all pass and the limit is 2; counting forward
                // stops at b, so later children fail, while counting backward in the else branch
                // stops at c, so earlier children fail.
                startPostSnap = this.findBoundaryKey(newViewNode, filters, params.getLimit(), false);
                if (startPostSnap != null) {
                    // get boundary and check
                    Node2 child = newViewNode.getImmediateChild(startPostSnap);
                    Priority priority = child.getPriority();
                    final NamedNode s_ = new NamedNode(startPostSnap, priority);
                    filters.add(new ViewFilter() {
                        @Override
                        public boolean matches(ChildKey key, Priority priority) {
                            NamedNode namedNode = new NamedNode(key, priority);
                            // Children at or before the boundary pass.
                            return   s_.compareTo(namedNode) > -1;
                        }
                    });
                }
            } else {
                endPostSnap = this.findBoundaryKey(newViewNode, filters, params.getLimit(), true);
                if (endPostSnap != null) {
                    Node2 child = newViewNode.getImmediateChild(endPostSnap);
                    Priority priority = child.getPriority();
                    final NamedNode e_ = new NamedNode(endPostSnap, priority);
                    filters.add(new ViewFilter() {
                        @Override
                        public boolean matches(ChildKey key, Priority priority) {
                            NamedNode namedNode = new NamedNode(key, priority);
                            // Children at or after the boundary pass.
                            return  e_.compareTo(namedNode) < 1;
                        }
                    });
                }
            }
        }

        Iterator<Change> changeIterator = changes.iterator();

        List<Change> addedChanges = new ArrayList<Change>();
        List<Change> childRemovedChanges = new ArrayList<Change>();
        List<Change> childChangedChanges = new ArrayList<Change>();
        List<Change> movedChanges = new ArrayList<Change>();

        // Each change updates viewNode and lands in one bucket; event types other than the four
        // child kinds are skipped.
        while (changeIterator.hasNext()) {
            Change change = changeIterator.next();
            ChildKey childKey = change.getChildName();
            Node2 childNode = change.getNode();
            switch (change.getEventType()) {
                case CHILD_ADDED:
                    if (this.passesFilters(childNode, childKey, filters)) {
                        this.viewNode = this.viewNode.updateImmediateChild(childKey, childNode);
                        addedChanges.add(change);
                    }
                    break;
                case CHILD_REMOVED:
                    Node2 oldNode = this.viewNode.getImmediateChild(childKey);
                    if (!oldNode.isEmpty()) { // we have the node
                        this.viewNode = this.viewNode.updateImmediateChild(childKey, Nodes.getEmptyNode());
                        childRemovedChanges.add(change);
                    }
                    break;
                case CHILD_CHANGED:
                    Node2 oldNode2 = this.viewNode.getImmediateChild(childKey);
                    // Only a child the view already holds can produce a change event.
                    if (!oldNode2.isEmpty() && this.passesFilters(childNode, childKey, filters)) { // basically we had the node, so it's a change now
                        this.viewNode = this.viewNode.updateImmediateChild(childKey, childNode);
                        childChangedChanges.add(change);
                    }
                    break;
                // A move can take a held child out of the window, reported as a removal carrying
                // the old node, or bring an unheld child in, queued as an addition and later
                // re-emitted as CHILD_ADDED.
                case CHILD_MOVED:
                    Node2 oldNode3 = this.viewNode.getImmediateChild(childKey);
                    boolean viewNodeNotEmpty = !oldNode3.isEmpty();
                    boolean passesFilters = this.passesFilters(childNode, childKey, filters);
                    if (viewNodeNotEmpty) {
                        if (passesFilters) {
                            this.viewNode = this.viewNode.updateImmediateChild(childKey, childNode);
                            movedChanges.add(change);
                        } else {
                            Change remodedChange = new Change(Event.EventType.CHILD_REMOVED, this.viewNode.getImmediateChild(childKey), childKey);
                            childRemovedChanges.add(remodedChange);
                            this.viewNode = this.viewNode.updateImmediateChild(childKey, Nodes.getEmptyNode());
                        }
                    } else if (passesFilters) { // We didn't have the node, but filter passes now... it's an addition now
                        this.viewNode = this.viewNode.updateImmediateChild(childKey, childNode);
                        addedChanges.add(change);
                    }
            }
        }

        /*
         * On the limit boundary the view may still hold old data, which is reconciled here with the
         * children of newViewNode.
         */
        final ChildKey priorStart = startPostSnap != null ? startPostSnap : endPostSnap;
        // Only limit queries reach here. priorStart is the boundary key, and boundaryKey is the
        // current view's outermost child on the counted side, taken after the changes above.
        if (priorStart != null) { // limit query
            ChildrenNode newViewChildren = (ChildrenNode) newViewNode;
            final ChildrenNode oldViewChildren = (ChildrenNode) this.viewNode;
            // walk in reverse order when the boundary was found from the end
            final boolean inverted = endPostSnap != null;
            final ChildKey boundaryKey = inverted ? oldViewChildren.getFirstChildKey() : oldViewChildren.getLastChildKey();
            // Walks the new data from the counted side. Children after priorStart up to
            // boundaryKey are removed, and children after boundaryKey up to priorStart are added.
            // Example, limit 3: after b is removed the view is a,c, the new data is a,c,d and the
            // boundary is d; boundaryKey is c, so d is added. With view a,b,c,d and boundary c, d
            // is removed.
            newViewChildren.forEachChildUntil(new ChildrenNode.ChildPredicate() {

                final BoundaryFlags boundaryFlags = new BoundaryFlags();
                @Override
                public boolean test(ChildKey key, Node2 childNode) {
                    // An empty view has no boundaryKey, so adding starts at the first child.
                    if (!boundaryFlags.isStarted() && boundaryKey == null) {
                        boundaryFlags.setStarted(true);
                    }

                    // Both flags set means the window is reconciled; returning false stops the
                    // walk.
                    if (boundaryFlags.isStarted() && boundaryFlags.isEnded()) {
                        return false;
                    }
                    if (boundaryFlags.isEnded()) {
                        Change removeChange = new Change(Event.EventType.CHILD_REMOVED, childNode, key);
                        childRemovedChanges.add(removeChange);
                        QueryView.this.viewNode = QueryView.this.viewNode.updateImmediateChild(key, Nodes.getEmptyNode());
                    } else if (boundaryFlags.isStarted()) {
                        Change addChange = new Change(Event.EventType.CHILD_ADDED, childNode, key);
                        addedChanges.add(addChange);
                        QueryView.this.viewNode = QueryView.this.viewNode.updateImmediateChild(key, childNode);
                    }
                    // Flags flip only after the key is handled, so boundaryKey itself can be
                    // removed but is never re-added, and priorStart can be added but is never
                    // removed.
                    if (boundaryKey != null && boundaryKey.equals(key)) {
                        boundaryFlags.setStarted(true);
                    }
                    if (priorStart.equals(key)) {
                        boundaryFlags.setEnded(true);
                    }
                    return true;
                }
            }, inverted);
        }

        // removals come first, followed by additions, moves and changes
        List<Change> changeEvents = childRemovedChanges;
        // Predecessor keys are looked up in the final viewNode, after every removal and the
        // boundary walk, so each event names the sibling it now follows.
        for (Change addedChange : addedChanges) {
            ChildKey priorKey = this.viewNode.getPredecessorChildKey(addedChange.getChildName(), addedChange.getNode());
            changeEvents.add(new Change(Event.EventType.CHILD_ADDED, addedChange.getNode(), addedChange.getChildName(), priorKey));
        }

        for (Change movedChange : movedChanges) {
            ChildKey priorKey = this.viewNode.getPredecessorChildKey(movedChange.getChildName(), movedChange.getNode());
            changeEvents.add(new Change(Event.EventType.CHILD_MOVED, movedChange.getNode(), movedChange.getChildName(), priorKey));
        }

        for (Change childChangedChange : childChangedChanges) {
            ChildKey priorKey = this.viewNode.getPredecessorChildKey(childChangedChange.getChildName(), childChangedChange.getNode());
            changeEvents.add(new Change(Event.EventType.CHILD_CHANGED, childChangedChange.getNode(), childChangedChange.getChildName(), priorKey));
        }

        // One VALUE event carrying the whole view follows the child events, and only when there is
        // at least one.
        if (this.sendValueEvents && changeEvents.size() > 0) {
            changeEvents.add(new Change(Event.EventType.VALUE, this.viewNode));
        }

        return changeEvents;
    }

    /**
     * @return boolean if for all filters, their matches operation returns true
     */
    private boolean passesFilters(Node2 newNode, ChildKey childKey, List<ViewFilter> filters) {
        // The priority comes from the new node. An empty filter list passes every child, and the
        // first failing filter ends the check.
        Iterator<ViewFilter> it = filters.iterator();
        Priority priority = newNode.getPriority();
        while (it.hasNext()) {
            ViewFilter filter = it.next();
            if (!filter.matches(childKey, priority)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the childKey at which the limit is reached
     */
    private ChildKey findBoundaryKey(Node2 node, final List<ViewFilter> filters, final int limit, boolean inverted) {
        // A leaf has no children to count, giving null.
        if (node.isLeafNode()) {
            return null;
        }

        // The key is recorded before decrementing, so if the walk runs out before the count
        // reaches zero, the last passing child is returned; null results only when no child
        // passes.
        final ChildLimit boundary = new ChildLimit(limit, null);
        ChildrenNode.ChildPredicate predicate = new ChildrenNode.ChildPredicate() {
            @Override
            public boolean test(ChildKey key, Node2 childNode) {
                boolean passes = QueryView.this.passesFilters(childNode, key, filters);
                if (passes) {
                    boundary.setKey(key);
                    boolean done = boundary.decrementAndCheck();
                    if (done) {
                        return false; // break out of loop
                    }
                }
                return true;
            }
        };
        ((ChildrenNode)node).forEachChildUntil(predicate, inverted);
        return boundary.getKey();
    }

    /**
     * Mutable counter and last-key holder shared with the anonymous predicate, which cannot assign
     * captured locals.
     */
    static class ChildLimit {
        private int remaining;
        private ChildKey key;

        private ChildLimit(int limit, ChildKey key) {
            this.remaining = limit;
            this.key = key;
        }

        /**
         * True exactly when this call brings the remaining count to zero; a limit of 3 yields true
         * on the third passing child.
         */
        public boolean decrementAndCheck() {
            this.remaining--;
            return remaining == 0;
        }

        public ChildKey getKey() {
            return key;
        }

        public void setKey(ChildKey key) {
            this.key = key;
        }
    }

    /**
     * Labels that computeViewStates assigns to each child key.
     */
    public static enum ViewState {
        ENTERING_VIEW,
        LEAVING_VIEW,
        IN_VIEW,
        OUT_OF_VIEW
    }

    /**
     * Mutable pair shared with the boundary walk: started means the walk has reached the view's
     * outer child, ended that it has reached the limit boundary.
     */
    static class BoundaryFlags {
        private boolean started = false;
        private boolean ended = false;

        private BoundaryFlags() {

        }

        public boolean isStarted() {
            return started;
        }

        public void setStarted(boolean started) {
            this.started = started;
        }

        public boolean isEnded() {
            return ended;
        }

        public void setEnded(boolean ended) {
            this.ended = ended;
        }
    }
}
