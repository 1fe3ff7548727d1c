/*
 * Describes a query's bounds: an optional start and an optional end, each a Priority with an
 * optional name, and an optional limit, each gated by its own flag. toMap renders the bounds that
 * are set as a map with short keys; toString, hashCode and toObjectList all build on it. equals
 * compares flag by flag and uses matchesStart and matchesEnd for the bounds that are set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryParams {
  /**
   * Has no bounds set. ViewSet uses it as the key of a path's default view, and finds it through
   * equals and hashCode.
   */
  public static final QueryParams DEFAULT = new QueryParams();

  private boolean hasStart = false;
  private boolean hasEnd = false;
  private boolean hasLimit = false;

  private int limit;

  private Priority startNode;
  private String startName;

  private Priority endNode;
  private String endName;

  /**
   * Produces one map per element, in the set's iteration order.
   */
  public static List<Object> toObjectList(Set<QueryParams> allQueryParams) {
    Iterator<QueryParams> iter = allQueryParams.iterator();
    List<Object> objects = new ArrayList<Object>(allQueryParams.size());

    while(iter.hasNext()) {
      objects.add(iter.next().toMap());
    }

    return objects;
  }

  public boolean isDefault() {
    return !hasStart && !hasEnd && !hasLimit;
  }

  private Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<String, Object>();
    if (this.hasStart) {
      map.put("sp", this.startNode.getValue());
      if (this.startName != null) {
        map.put("sn", this.startName);
      }
      // An unnamed start whose priority is null also adds the vf entry.
      if (this.startName == null && this.startNode.isNull()) {
        map.put("vf", "l");
      }
    }
    if (this.hasEnd) {
      map.put("ep", this.endNode.getValue());
      if (this.endName != null) {
        map.put("en", this.endName);
      }
    }
    if (this.hasLimit) {
      map.put("l", limit);
    }
    return map;
  }

  public String toString() {
    return this.toMap().toString();
  }

  public boolean hasNonDefaultBounds() {
    return this.hasStart || this.hasEnd || this.hasLimit;
  }

  public boolean hasStart() {
    return this.hasStart;
  }

  public boolean hasEnd() {
    return this.hasEnd;
  }

  public boolean hasLimit() {
    return this.hasLimit;
  }

  public String getStartName() {
    return this.startName;
  }

  public Priority getStartNode() {
    return this.startNode;
  }

  public String getEndName() {
    return this.endName;
  }

  public Priority getEndNode() {
    return this.endNode;
  }

  public int getLimit() {
    return this.limit;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof QueryParams) {
      QueryParams otherQueryParams = (QueryParams) other;
      // Each bound matches when both sides lack it, or when both have it and the values agree. If
      // one side has a bound that the other lacks, they are unequal.
      return ((!this.hasStart && !otherQueryParams.hasStart) ||
          (this.hasStart && otherQueryParams.hasStart && this.matchesStart(otherQueryParams))) &&
          ((!this.hasEnd && !otherQueryParams.hasEnd) ||
              (this.hasEnd && otherQueryParams.hasEnd && this.matchesEnd(otherQueryParams))) &&
          ((!this.hasLimit && !otherQueryParams.hasLimit) ||
              (this.hasLimit && otherQueryParams.hasLimit && this.limit == otherQueryParams.limit));
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // A default instance hashes the text of an empty map.
    return this.toMap().toString().hashCode();
  }

  private boolean matchesStart(QueryParams other) {
    // Priorities are compared with compareTo rather than equals. Names match when both are null or
    // when they are equal strings.
    return this.startNode.compareTo(other.startNode) == 0 &&
        ((this.startName == null && other.startName == null) ||
        (this.startName != null && this.startName.equals(other.startName)));
  }

  private boolean matchesEnd(QueryParams other) {
    return this.endNode.compareTo(other.endNode) == 0 &&
        ((this.endName == null && other.endName == null) ||
        (this.endName != null && this.endName.equals(other.endName)));
  }
}
