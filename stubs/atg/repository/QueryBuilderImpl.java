// Stand-in for the host platform's query machinery: builds queries that are evaluated on the items
// themselves (property values compared with number, date, boolean, string and item-id coercion;
// a multi-valued property matches when one of its elements does).
package atg.repository;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.*;

public class QueryBuilderImpl implements QueryBuilder {
  protected final RepositoryView mView;

  public QueryBuilderImpl(RepositoryView pView) { mView = pView; }

  public Query createUnconstrainedQuery() {
    return new Q("ALL") { public boolean matches(RepositoryItem pItem) { return true; } };
  }

  public Query createAndQuery(final Query[] pQueries) {
    return new Q("AND" + Arrays.toString(pQueries)) {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        for (Query q : pQueries) if (!q.matches(pItem)) return false;
        return true;
      }
    };
  }

  public Query createOrQuery(final Query[] pQueries) {
    return new Q("OR" + Arrays.toString(pQueries)) {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        for (Query q : pQueries) if (q.matches(pItem)) return true;
        return false;
      }
    };
  }

  public Query createNotQuery(final Query pQuery) {
    return new Q("NOT(" + pQuery + ")") {
      public boolean matches(RepositoryItem pItem) throws RepositoryException { return !pQuery.matches(pItem); }
    };
  }

  public Query createComparisonQuery(final QueryExpression pLeft, final QueryExpression pRight, final int pOperator)
      throws RepositoryException {
    if (pOperator < GREATER_THAN || pOperator > NOT_EQUALS)
      throw new RepositoryException("Unknown comparison operator " + pOperator);
    return new Q(pLeft + " op" + pOperator + " " + pRight) {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        Object left = pLeft.getValue(pItem), right = pRight.getValue(pItem);
        Collection lefts = elements(left);
        if (lefts == null) return test(compare(left, right), pOperator);
        if (pOperator == NOT_EQUALS) {
          for (Object l : lefts) if (Objects.equals(compare(l, right), 0)) return false;
          return true;
        }
        for (Object l : lefts) if (test(compare(l, right), pOperator)) return true;
        return false;
      }
    };
  }

  static boolean test(Integer pCompare, int pOperator) {
    if (pCompare == null) return pOperator == NOT_EQUALS;
    int c = pCompare;
    switch (pOperator) {
      case GREATER_THAN: return c > 0;
      case GREATER_THAN_OR_EQUALS: return c >= 0;
      case LESS_THAN: return c < 0;
      case LESS_THAN_OR_EQUALS: return c <= 0;
      case EQUALS: return c == 0;
      default: return c != 0;
    }
  }

  public Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperator) {
    return createPatternMatchQuery(pProperty, pPattern, pOperator, false);
  }

  public Query createPatternMatchQuery(final QueryExpression pProperty, final QueryExpression pPattern,
                                       final int pOperator, final boolean pIgnoreCase) {
    return new Q(pProperty + " pattern" + pOperator + " " + pPattern) {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        Object value = pProperty.getValue(pItem), pattern = pPattern.getValue(pItem);
        if (value == null || pattern == null) return false;
        String v = value.toString(), p = pattern.toString();
        if (pIgnoreCase) { v = v.toLowerCase(); p = p.toLowerCase(); }
        return pOperator == STARTS_WITH ? v.startsWith(p) : pOperator == ENDS_WITH ? v.endsWith(p) : v.contains(p);
      }
    };
  }

  public Query createIncludesQuery(final QueryExpression pCollection, final QueryExpression pValue) {
    return new Q(pCollection + " INCLUDES " + pValue) {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        Collection values = elements(pCollection.getValue(pItem));
        Object value = pValue.getValue(pItem);
        if (values == null) return false;
        for (Object v : values) if (Objects.equals(compare(v, value), 0)) return true;
        return false;
      }
    };
  }

  public Query createIncludesAnyQuery(final QueryExpression pCollection, final QueryExpression pValues) {
    return new Q(pCollection + " INCLUDES ANY " + pValues) {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        Collection values = elements(pCollection.getValue(pItem));
        Object wanted = pValues.getValue(pItem);
        Collection wanteds = elements(wanted);
        if (values == null) return false;
        for (Object v : values)
          for (Object w : wanteds == null ? Collections.singleton(wanted) : wanteds)
            if (Objects.equals(compare(v, w), 0)) return true;
        return false;
      }
    };
  }

  public Query createIncludesItemQuery(final QueryExpression pCollection, final Query pQuery) {
    return new Q(pCollection + " INCLUDES ITEM (" + pQuery + ")") {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        Collection values = elements(pCollection.getValue(pItem));
        if (values == null) return false;
        for (Object v : values) if (v instanceof RepositoryItem && pQuery.matches((RepositoryItem) v)) return true;
        return false;
      }
    };
  }

  public Query createIsNullQuery(final QueryExpression pProperty) {
    return new Q(pProperty + " IS NULL") {
      public boolean matches(RepositoryItem pItem) throws RepositoryException {
        Object value = pProperty.getValue(pItem);
        Collection values = elements(value);
        return value == null || (values != null && values.isEmpty());
      }
    };
  }

  public Query createIdMatchingQuery(String[] pIds) {
    final Set<String> ids = new HashSet<>(Arrays.asList(pIds));
    return new Q("ID IN " + ids) {
      public boolean matches(RepositoryItem pItem) { return ids.contains(pItem.getRepositoryId()); }
    };
  }

  public QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException {
    return createPropertyQueryExpression(null, pPropertyName);
  }

  public QueryExpression createPropertyQueryExpression(final QueryExpression pItem, final String pPropertyName)
      throws RepositoryException {
    if (pItem == null && mView != null && pPropertyName.indexOf('.') < 0) {
      RepositoryItemDescriptor desc = mView.getItemDescriptor();
      if (desc != null && !desc.hasProperty(pPropertyName) && !"id".equals(pPropertyName))
        throw new RepositoryException("No property " + pPropertyName + " in item type " + desc.getItemDescriptorName());
    }
    return new QueryExpression() {
      public Object getValue(RepositoryItem pRepositoryItem) throws RepositoryException {
        Object item = pItem == null ? pRepositoryItem : pItem.getValue(pRepositoryItem);
        return propertyPath(item, pPropertyName);
      }
      public String getQueryRepresentation() { return (pItem == null ? "" : pItem + ".") + pPropertyName; }
      public String toString() { return getQueryRepresentation(); }
    };
  }

  public QueryExpression createConstantQueryExpression(final Object pValue) {
    return new QueryExpression() {
      public Object getValue(RepositoryItem pItem) { return pValue; }
      public String getQueryRepresentation() { return String.valueOf(pValue); }
      public String toString() { return getQueryRepresentation(); }
    };
  }

  /** The value of a dotted property path ("project.status"); "id" is the repository id. */
  public static Object propertyPath(Object pItem, String pPath) {
    Object value = pItem;
    for (String name : pPath.split("\\.")) {
      if (!(value instanceof RepositoryItem)) return null;
      RepositoryItem item = (RepositoryItem) value;
      value = "id".equals(name) ? item.getRepositoryId() : item.getPropertyValue(name);
    }
    return value;
  }

  /** The elements of a multi-valued value (a map's values), or null for a single value. */
  public static Collection elements(Object pValue) {
    if (pValue instanceof Collection) return (Collection) pValue;
    if (pValue instanceof Map) return ((Map) pValue).values();
    if (pValue != null && pValue.getClass().isArray()) {
      List list = new ArrayList();
      for (int i = 0; i < Array.getLength(pValue); i++) list.add(Array.get(pValue, i));
      return list;
    }
    return null;
  }

  /**
   * Compares two values after coercion to a common kind (items by id, numbers, dates, booleans,
   * strings); null when they cannot be ordered (a null on one side only).
   */
  public static Integer compare(Object pA, Object pB) {
    if (pA instanceof RepositoryItem) pA = ((RepositoryItem) pA).getRepositoryId();
    if (pB instanceof RepositoryItem) pB = ((RepositoryItem) pB).getRepositoryId();
    if (pA == null || pB == null) return pA == pB ? 0 : null;
    if (pA instanceof Date) pA = ((Date) pA).getTime();
    if (pB instanceof Date) pB = ((Date) pB).getTime();
    if (pA instanceof Boolean || pB instanceof Boolean) {
      Boolean a = toBoolean(pA), b = toBoolean(pB);
      return a == null || b == null ? null : Integer.valueOf(a.compareTo(b));
    }
    if (pA instanceof Number || pB instanceof Number) {
      BigDecimal a = toNumber(pA), b = toNumber(pB);
      if (a != null && b != null) return a.compareTo(b);
    }
    if (pA instanceof Comparable && pA.getClass() == pB.getClass()) return Integer.signum(((Comparable) pA).compareTo(pB));
    return Integer.signum(pA.toString().compareTo(pB.toString()));
  }

  static Boolean toBoolean(Object p) {
    if (p instanceof Boolean) return (Boolean) p;
    if (p instanceof Number) return ((Number) p).intValue() != 0;
    if ("true".equalsIgnoreCase(p.toString()) || "1".equals(p.toString())) return Boolean.TRUE;
    if ("false".equalsIgnoreCase(p.toString()) || "0".equals(p.toString())) return Boolean.FALSE;
    return null;
  }

  static BigDecimal toNumber(Object p) {
    try {
      return new BigDecimal(p.toString().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  abstract static class Q implements Query {
    final String mText;
    Q(String pText) { mText = pText; }
    public String getQueryRepresentation() { return mText; }
    public String toString() { return mText; }
  }
}
