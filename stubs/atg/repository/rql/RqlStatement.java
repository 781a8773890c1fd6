// Stand-in for the host platform's RQL: parses a statement once and runs it on a view with ?n parameters.
// Handles =, !=, <, <=, >, >=, AND, OR, NOT, parentheses, ALL, INCLUDES [ANY], IS [NOT] NULL,
// STARTS WITH / ENDS WITH / CONTAINS [IGNORECASE], ID IN {..}, ORDER BY prop|?n [SORT] [ASC|DESC]
// [CASE IGNORECASE], and RANGE ?a+?b / +?b / ?a+ (start index plus count). Keywords ignore case.
package atg.repository.rql;

import atg.repository.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RqlStatement {
  final String mText;
  final Node mWhere;
  final List<Object[]> mOrderBy = new ArrayList<>();  // {operand, Boolean descending, Boolean ignoreCase}
  Operand mRangeStart, mRangeCount;

  List<String> mTokens;
  int mPos;

  RqlStatement(String pText) throws RepositoryException {
    mText = pText;
    mTokens = tokenize(pText);
    mPos = 0;
    Node where = null;
    if (!atKeyword("ORDER") && !atKeyword("RANGE") && peek() != null) where = parseOr();
    mWhere = where;
    if (acceptKeyword("ORDER")) {
      expectKeyword("BY");
      do {
        Operand what = parseOperand();
        boolean desc = false, ignoreCase = false;
        while (true) {
          if (acceptKeyword("SORT")) continue;
          if (acceptKeyword("ASC")) continue;
          if (acceptKeyword("DESC")) { desc = true; continue; }
          if (acceptKeyword("CASE")) { expectKeyword("IGNORECASE"); ignoreCase = true; continue; }
          break;
        }
        mOrderBy.add(new Object[] {what, desc, ignoreCase});
      } while (accept(","));
    }
    if (acceptKeyword("RANGE")) {
      if (!"+".equals(peek())) mRangeStart = parseOperand();
      if (accept("+") && peek() != null) mRangeCount = parseOperand();
    }
    if (peek() != null) throw error("unexpected '" + peek() + "'");
    mTokens = null;
  }

  /** Parses an RQL statement. */
  public static RqlStatement parseRqlStatement(String pStatement) throws RepositoryException {
    return new RqlStatement(pStatement);
  }

  /** The matching items in order and range; null when none. */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParameters) throws RepositoryException {
    QueryBuilder qb = pView.getQueryBuilder();
    SortDirectives sort = new SortDirectives();
    for (Object[] order : mOrderBy) {
      Operand what = (Operand) order[0];
      boolean desc = (Boolean) order[1], ignoreCase = (Boolean) order[2];
      if (what.mParameter < 0) {
        sort.addDirective(new SortDirective(what.mProperty, desc ? SortDirective.DIR_DESCENDING
                                                                 : SortDirective.DIR_ASCENDING, !ignoreCase));
        continue;
      }
      Object spec = what.value(pParameters);
      if (spec == null) continue;
      for (String part : spec.toString().split(",")) {
        String[] words = part.trim().split("\\s+");
        String name = words[0];
        boolean d = desc;
        if (name.startsWith("-")) { d = true; name = name.substring(1); }
        else if (name.startsWith("+")) name = name.substring(1);
        if (words.length > 1) d = words[1].equalsIgnoreCase("desc") || words[1].equalsIgnoreCase("descending");
        if (!name.isEmpty())
          sort.addDirective(new SortDirective(name, d ? SortDirective.DIR_DESCENDING : SortDirective.DIR_ASCENDING, !ignoreCase));
      }
    }
    int start = mRangeStart == null ? 0 : toInt(mRangeStart.value(pParameters));
    int end = mRangeCount == null ? -1 : (int) Math.min(Integer.MAX_VALUE, (long) start + toInt(mRangeCount.value(pParameters)));
    return pView.executeQuery(getQuery(qb, pParameters), start, end, sort);
  }

  /** The number of matching items (ORDER BY and RANGE do not apply). */
  public int executeCountQuery(RepositoryView pView, Object[] pParameters) throws RepositoryException {
    return pView.executeCountQuery(getQuery(pView.getQueryBuilder(), pParameters));
  }

  /** The statement's condition as a query of the builder. */
  public Query getQuery(QueryBuilder pBuilder, Object[] pParameters) throws RepositoryException {
    return mWhere == null ? pBuilder.createUnconstrainedQuery() : mWhere.build(pBuilder, pParameters);
  }

  public String getQueryText() { return mText; }
  public String toString() { return mText; }

  static int toInt(Object pValue) throws RepositoryException {
    if (pValue instanceof Number) return ((Number) pValue).intValue();
    try {
      return Integer.parseInt(String.valueOf(pValue).trim());
    } catch (NumberFormatException e) {
      throw new RepositoryException("Not a number in RANGE: " + pValue);
    }
  }

  // ---- parsing

  interface Node { Query build(QueryBuilder pBuilder, Object[] pArgs) throws RepositoryException; }

  static class Operand {
    String mProperty;
    int mParameter = -1;
    Object mConstant;
    boolean mIsConstant;

    Object value(Object[] pArgs) throws RepositoryException {
      if (mParameter >= 0) {
        if (pArgs == null || mParameter >= pArgs.length) throw new RepositoryException("No value for ?" + mParameter);
        return pArgs[mParameter];
      }
      return mConstant;
    }

    QueryExpression build(QueryBuilder pBuilder, Object[] pArgs) throws RepositoryException {
      if (mProperty != null) return pBuilder.createPropertyQueryExpression(mProperty);
      return pBuilder.createConstantQueryExpression(value(pArgs));
    }
  }

  Node parseOr() throws RepositoryException {
    List<Node> parts = new ArrayList<>();
    parts.add(parseAnd());
    while (acceptKeyword("OR")) parts.add(parseAnd());
    if (parts.size() == 1) return parts.get(0);
    return (qb, args) -> qb.createOrQuery(buildAll(parts, qb, args));
  }

  Node parseAnd() throws RepositoryException {
    List<Node> parts = new ArrayList<>();
    parts.add(parseNot());
    while (acceptKeyword("AND")) parts.add(parseNot());
    if (parts.size() == 1) return parts.get(0);
    return (qb, args) -> qb.createAndQuery(buildAll(parts, qb, args));
  }

  static Query[] buildAll(List<Node> pParts, QueryBuilder pBuilder, Object[] pArgs) throws RepositoryException {
    Query[] queries = new Query[pParts.size()];
    for (int i = 0; i < queries.length; i++) queries[i] = pParts.get(i).build(pBuilder, pArgs);
    return queries;
  }

  Node parseNot() throws RepositoryException {
    if (acceptKeyword("NOT")) {
      Node inner = parseNot();
      return (qb, args) -> qb.createNotQuery(inner.build(qb, args));
    }
    if (accept("(")) {
      Node inner = parseOr();
      expect(")");
      return inner;
    }
    if (acceptKeyword("ALL")) return (qb, args) -> qb.createUnconstrainedQuery();
    if (atKeyword("ID") && "IN".equalsIgnoreCase(peek(1))) {
      mPos += 2;
      expect("{");
      List<Operand> ids = new ArrayList<>();
      if (!accept("}")) {
        do ids.add(parseOperand()); while (accept(","));
        expect("}");
      }
      return (qb, args) -> {
        List<String> values = new ArrayList<>();
        for (Operand o : ids) {
          Object v = o.value(args);
          if (v instanceof Collection) for (Object e : (Collection) v) values.add(String.valueOf(e));
          else if (v instanceof Object[]) for (Object e : (Object[]) v) values.add(String.valueOf(e));
          else values.add(String.valueOf(v));
        }
        return qb.createIdMatchingQuery(values.toArray(new String[0]));
      };
    }
    Operand left = parseOperand();
    if (acceptKeyword("IS")) {
      boolean not = acceptKeyword("NOT");
      expectKeyword("NULL");
      return (qb, args) -> {
        Query q = qb.createIsNullQuery(left.build(qb, args));
        return not ? qb.createNotQuery(q) : q;
      };
    }
    // INCLUDES ANY reads a single operand here, so the braced list that the platform's RQL takes,
    // such as INCLUDES ANY { "a", "b" }, fails with unexpected '{'. INCLUDES ALL is not parsed in
    // this stub either, while the platform accepts it.
    if (acceptKeyword("INCLUDES")) {
      boolean any = acceptKeyword("ANY");
      Operand right = parseOperand();
      return (qb, args) -> any ? qb.createIncludesAnyQuery(left.build(qb, args), right.build(qb, args))
                               : qb.createIncludesQuery(left.build(qb, args), right.build(qb, args));
    }
    int pattern = -1;
    if (acceptKeyword("STARTS")) { expectKeyword("WITH"); pattern = QueryBuilder.STARTS_WITH; }
    else if (acceptKeyword("ENDS")) { expectKeyword("WITH"); pattern = QueryBuilder.ENDS_WITH; }
    else if (acceptKeyword("CONTAINS")) pattern = QueryBuilder.CONTAINS;
    if (pattern >= 0) {
      boolean ignoreCase = acceptKeyword("IGNORECASE");
      Operand right = parseOperand();
      int op = pattern;
      return (qb, args) -> qb.createPatternMatchQuery(left.build(qb, args), right.build(qb, args), op, ignoreCase);
    }
    String token = next();
    int op;
    if ("=".equals(token)) op = QueryBuilder.EQUALS;
    else if ("!=".equals(token) || "<>".equals(token)) op = QueryBuilder.NOT_EQUALS;
    else if ("<".equals(token)) op = QueryBuilder.LESS_THAN;
    else if ("<=".equals(token)) op = QueryBuilder.LESS_THAN_OR_EQUALS;
    else if (">".equals(token)) op = QueryBuilder.GREATER_THAN;
    else if (">=".equals(token)) op = QueryBuilder.GREATER_THAN_OR_EQUALS;
    else throw error("expected a comparison, found '" + token + "'");
    Operand right = parseOperand();
    return (qb, args) -> qb.createComparisonQuery(left.build(qb, args), right.build(qb, args), op);
  }

  Operand parseOperand() throws RepositoryException {
    String token = next();
    if (token == null) throw error("unexpected end");
    Operand o = new Operand();
    char c = token.charAt(0);
    if (c == '?') {
      o.mParameter = Integer.parseInt(token.substring(1));
    } else if (c == '"') {
      o.mConstant = token.substring(1, token.length() - 1);
      o.mIsConstant = true;
    } else if (Character.isDigit(c) || (c == '-' && token.length() > 1)) {
      o.mConstant = token.indexOf('.') >= 0 ? (Object) Double.valueOf(token) : (Object) Long.valueOf(token);
      o.mIsConstant = true;
    } else if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
      o.mConstant = Boolean.valueOf(token);
      o.mIsConstant = true;
    } else if (Character.isJavaIdentifierStart(c)) {
      o.mProperty = token;
    } else {
      throw error("unexpected '" + token + "'");
    }
    return o;
  }

  static List<String> tokenize(String pText) throws RepositoryException {
    List<String> tokens = new ArrayList<>();
    int i = 0, n = pText.length();
    while (i < n) {
      char c = pText.charAt(i);
      if (Character.isWhitespace(c)) { i++; continue; }
      int start = i;
      if (c == '"') {
        StringBuilder s = new StringBuilder("\"");
        for (i++; i < n && pText.charAt(i) != '"'; i++) {
          if (pText.charAt(i) == '\\' && i + 1 < n) i++;
          s.append(pText.charAt(i));
        }
        if (i >= n) throw new RepositoryException("Unclosed string in RQL: " + pText);
        i++;
        tokens.add(s.append('"').toString());
        continue;
      }
      if (c == '?' ) {
        for (i++; i < n && Character.isDigit(pText.charAt(i)); i++);
      } else if (Character.isJavaIdentifierStart(c)) {
        for (i++; i < n && (Character.isJavaIdentifierPart(pText.charAt(i)) || pText.charAt(i) == '.'); i++);
      } else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(pText.charAt(i + 1)))) {
        for (i++; i < n && (Character.isDigit(pText.charAt(i)) || pText.charAt(i) == '.'); i++);
      } else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (pText.charAt(i + 1) == '=' || pText.charAt(i + 1) == '>')) {
        i += 2;
      } else {
        i++;
      }
      tokens.add(pText.substring(start, i));
    }
    return tokens;
  }

  String peek() { return peek(0); }
  String peek(int pAhead) { return mPos + pAhead < mTokens.size() ? mTokens.get(mPos + pAhead) : null; }
  String next() { return mPos < mTokens.size() ? mTokens.get(mPos++) : null; }
  boolean atKeyword(String pWord) { return pWord.equalsIgnoreCase(peek()); }
  boolean acceptKeyword(String pWord) {
    if (!atKeyword(pWord)) return false;
    mPos++;
    return true;
  }
  boolean accept(String pToken) {
    if (!pToken.equals(peek())) return false;
    mPos++;
    return true;
  }
  void expect(String pToken) throws RepositoryException { if (!accept(pToken)) throw error("expected '" + pToken + "'"); }
  void expectKeyword(String pWord) throws RepositoryException { if (!acceptKeyword(pWord)) throw error("expected " + pWord); }
  RepositoryException error(String pWhat) { return new RepositoryException("RQL " + pWhat + " in: " + mText); }
}
