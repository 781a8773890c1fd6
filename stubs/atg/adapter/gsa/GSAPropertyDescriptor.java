// Stand-in for the host platform's stored repository property: its data type (string, int, long, double,
// float, boolean, timestamp, date, enumerated, item, binary, object), whether it is a list, set,
// map or array of such values, and its column (multi-valued properties live in a side table).
// Values are kept "raw" as stored: items as their ids, booleans as Boolean, enumerations as
// Integer.
package atg.adapter.gsa;

import atg.nucleus.Nucleus;
import atg.repository.*;

import java.io.*;
import java.sql.*;
import java.util.*;
import java.util.Date;

/**
 * Maps a property's type string and collection kind to a Java class, an SQL column type and a JDBC
 * type code, and converts values between the caller's form, the stored form and JDBC. toRaw turns
 * a single value, each non-null element of a list or set, or each value of a map into its stored
 * form through scalarToRaw, which parses text and rethrows parse failures with the property's name
 * and type. bind writes a stored value into a statement and read takes it back from a result set,
 * giving null for SQL NULL. Values of type object travel as Java-serialized bytes.
 */
public class GSAPropertyDescriptor extends RepositoryPropertyDescriptor {
  protected String mDataType = "string";
  protected String mCollectionKind;
  protected String mColumnName;
  protected Table mTable;
  protected String mItemTypeName;
  protected String mRepositoryPath;
  protected final Map<String, Integer> mOptions = new LinkedHashMap<>();
  protected String mDefaultText;

  public GSAPropertyDescriptor() {}
  public GSAPropertyDescriptor(String pName) { super(pName); }

  public boolean isDerived() { return false; }

  /** The scalar type, or the element type of a multi-valued property. */
  public String getDataType() { return mDataType; }
  public void setDataType(String pType) { mDataType = pType; }
  /** "list", "set", "map", "array", or null for a single value. */
  public String getCollectionKind() { return mCollectionKind; }
  public void setCollectionKind(String pKind) { mCollectionKind = pKind; }
  public boolean isMultiValued() { return mCollectionKind != null; }
  public String getColumnName() { return mColumnName; }
  public void setColumnName(String pName) { mColumnName = pName; }
  /** The table holding the value: the primary table, or the side table of a multi-valued property. */
  public Table getTable() { return mTable; }
  public void setTable(Table pTable) { mTable = pTable; }
  public String getItemTypeName() { return mItemTypeName; }
  public void setItemTypeName(String pName) { mItemTypeName = pName; }
  /** The path of the repository holding the referenced items, when not this one. */
  public String getRepositoryPath() { return mRepositoryPath; }
  public void setRepositoryPath(String pPath) { mRepositoryPath = pPath; }
  /** Enumeration codes and their stored values. */
  public Map<String, Integer> getOptions() { return mOptions; }

  public String getTypeName() { return mTypeName != null ? mTypeName : mCollectionKind != null ? mCollectionKind : mDataType; }

  public GSAItemDescriptor getItemDescriptor() { return (GSAItemDescriptor) mItemDescriptor; }

  public String[] getColumnNames() { return new String[] {isMultiValued() ? GSARepository.VALUE_COLUMN : mColumnName}; }

  /** The id property is the item's only id column. */
  public int[] getIdPartIndices() { return isIdProperty() ? new int[] {0} : null; }

  public Class getPropertyType() {
    if (mPropertyType != null) return mPropertyType;
    if ("list".equals(mCollectionKind)) return List.class;
    if ("set".equals(mCollectionKind)) return Set.class;
    if ("map".equals(mCollectionKind)) return Map.class;
    if ("array".equals(mCollectionKind)) return java.lang.reflect.Array.newInstance(scalarClass(), 0).getClass();
    return scalarClass();
  }

  public Class getComponentPropertyType() { return isMultiValued() ? scalarClass() : null; }

  Class scalarClass() {
    switch (mDataType) {
      case "int": case "enumerated": return Integer.class;
      case "long": return Long.class;
      case "double": return Double.class;
      case "float": return Float.class;
      case "boolean": return Boolean.class;
      case "timestamp": return Timestamp.class;
      case "date": return Date.class;
      case "item": return RepositoryItem.class;
      case "binary": return byte[].class;
      case "object": return Object.class;
      default: return String.class;
    }
  }

  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    return mPropertyItemDescriptor != null || isMultiValued() ? mPropertyItemDescriptor : referencedDescriptor();
  }

  public RepositoryItemDescriptor getComponentItemDescriptor() {
    return mComponentItemDescriptor != null || !isMultiValued() ? mComponentItemDescriptor : referencedDescriptor();
  }

  RepositoryItemDescriptor referencedDescriptor() {
    if (!"item".equals(mDataType) || mItemTypeName == null) return null;
    try {
      Repository repository = getReferencedRepository();
      return repository == null ? null : repository.getItemDescriptor(mItemTypeName);
    } catch (RepositoryException e) {
      return null;
    }
  }

  /** The repository holding referenced items: this one, or the component at the repository path. */
  public Repository getReferencedRepository() {
    if (mRepositoryPath == null) return getItemDescriptor().getRepository();
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object found = nucleus == null ? null : nucleus.resolveName(mRepositoryPath);
    return found instanceof Repository ? (Repository) found : null;
  }

  /** The SQL type of the column (of the side table's value column when multi-valued). */
  public String getSqlType() {
    switch (mDataType) {
      case "int": case "enumerated": case "boolean": return "INTEGER";
      case "long": return "BIGINT";
      case "double": return "DOUBLE PRECISION";
      case "float": return "REAL";
      case "timestamp": case "date": return "TIMESTAMP";
      case "binary": case "object": return "VARBINARY";
      default: return "VARCHAR";
    }
  }

  // ---- values

  /** The stored form of a value: a single value, or a list, set or map of stored elements. */
  public Object toRaw(Object pValue) {
    if (pValue == null) return isMultiValued() ? emptyRaw() : null;
    if (!isMultiValued()) return scalarToRaw(pValue);
    if ("map".equals(mCollectionKind)) {
      if (!(pValue instanceof Map)) throw new IllegalArgumentException(getName() + " takes a Map, not " + pValue.getClass().getName());
      Map<String, Object> raw = new LinkedHashMap<>();
      for (Map.Entry e : ((Map<?, ?>) pValue).entrySet()) raw.put(String.valueOf(e.getKey()), scalarToRaw(e.getValue()));
      return raw;
    }
    Collection elements = QueryBuilderImpl.elements(pValue);
    if (elements == null) elements = Collections.singletonList(pValue);
    Collection<Object> raw = "set".equals(mCollectionKind) ? new LinkedHashSet<>() : new ArrayList<>();
    for (Object e : elements) if (e != null) raw.add(scalarToRaw(e));
    return raw;
  }

  Object emptyRaw() {
    return "map".equals(mCollectionKind) ? new LinkedHashMap() : "set".equals(mCollectionKind) ? new LinkedHashSet() : new ArrayList();
  }

  Object scalarToRaw(Object pValue) {
    if (pValue == null) return null;
    try {
      switch (mDataType) {
        case "int": return pValue instanceof Number ? ((Number) pValue).intValue() : Integer.valueOf(pValue.toString().trim());
        case "long": return pValue instanceof Number ? ((Number) pValue).longValue() : Long.valueOf(pValue.toString().trim());
        case "double": return pValue instanceof Number ? ((Number) pValue).doubleValue() : Double.valueOf(pValue.toString().trim());
        case "float": return pValue instanceof Number ? ((Number) pValue).floatValue() : Float.valueOf(pValue.toString().trim());
        case "boolean":
          if (pValue instanceof Boolean) return pValue;
          if (pValue instanceof Number) return ((Number) pValue).intValue() != 0;
          return Boolean.valueOf(pValue.toString().trim());
        case "enumerated":
          if (pValue instanceof Number) return ((Number) pValue).intValue();
          Integer value = mOptions.get(pValue.toString());
          return value != null ? value : Integer.valueOf(pValue.toString().trim());
        case "timestamp": case "date":
          if (pValue instanceof Timestamp) return pValue;
          if (pValue instanceof Date) return new Timestamp(((Date) pValue).getTime());
          if (pValue instanceof Number) return new Timestamp(((Number) pValue).longValue());
          return Timestamp.valueOf(pValue.toString().trim());
        case "item":
          return pValue instanceof RepositoryItem ? ((RepositoryItem) pValue).getRepositoryId() : pValue.toString();
        case "binary": case "object":
          return pValue;
        default:
          return pValue.toString();
      }
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Bad value for " + getName() + " (" + mDataType + "): " + pValue, e);
    }
  }

  /** The default value given in the definition file, stored form. */
  public Object getDefaultRaw() {
    if (isMultiValued()) return emptyRaw();
    return mDefaultText == null ? null : scalarToRaw(mDefaultText);
  }
  public void setDefaultText(String pText) { mDefaultText = pText; }
  public Object getDefaultValue() { return getDefaultRaw(); }

  public void bind(PreparedStatement pStatement, int pIndex, Object pRaw) throws SQLException {
    if (pRaw == null) { pStatement.setNull(pIndex, sqlTypeCode()); return; }
    switch (mDataType) {
      case "boolean": pStatement.setInt(pIndex, ((Boolean) pRaw) ? 1 : 0); return;
      case "timestamp": case "date": pStatement.setTimestamp(pIndex, (Timestamp) pRaw); return;
      case "object": pStatement.setBytes(pIndex, serialize(pRaw)); return;
      default: pStatement.setObject(pIndex, pRaw);
    }
  }

  int sqlTypeCode() {
    switch (getSqlType()) {
      case "INTEGER": return Types.INTEGER;
      case "BIGINT": return Types.BIGINT;
      case "DOUBLE PRECISION": return Types.DOUBLE;
      case "REAL": return Types.REAL;
      case "TIMESTAMP": return Types.TIMESTAMP;
      case "VARBINARY": return Types.VARBINARY;
      default: return Types.VARCHAR;
    }
  }

  Object read(ResultSet pResult, String pColumn) throws SQLException {
    Object value;
    switch (mDataType) {
      case "int": case "enumerated": value = pResult.getInt(pColumn); break;
      case "boolean": value = pResult.getInt(pColumn) != 0; break;
      case "long": value = pResult.getLong(pColumn); break;
      case "double": value = pResult.getDouble(pColumn); break;
      case "float": value = pResult.getFloat(pColumn); break;
      case "timestamp": case "date": value = pResult.getTimestamp(pColumn); break;
      case "binary": value = pResult.getBytes(pColumn); break;
      case "object": value = deserialize(pResult.getBytes(pColumn)); break;
      default: value = pResult.getString(pColumn);
    }
    return pResult.wasNull() ? null : value;
  }

  static byte[] serialize(Object pValue) throws SQLException {
    try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(pValue);
      out.flush();
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new SQLException("Cannot serialize " + pValue, e);
    }
  }

  static Object deserialize(byte[] pBytes) throws SQLException {
    if (pBytes == null) return null;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(pBytes))) {
      return in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new SQLException("Cannot deserialize a value", e);
    }
  }
}
