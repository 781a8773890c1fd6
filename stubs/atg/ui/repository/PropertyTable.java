// Stand-in for the host platform's property sheet: a two-column table of a bean's property names and values
// (a repository item's properties, a map's entries, a dynamic bean state's or plain bean's properties).
package atg.ui.repository;

import atg.beans.DynamicBeans;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.ui.repository.model.RepositoryItemState;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PropertyTable extends JTable {
  /**
   * Every cell of this table is read only, because this model reports no cell editable; a plain
   * DefaultTableModel, unlike this one, reports every cell editable.
   */
  final DefaultTableModel mModel = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
    public boolean isCellEditable(int pRow, int pColumn) { return false; }
  };
  Object mBean;

  public PropertyTable() { setModel(mModel); }

  public Object getBean() { return mBean; }

  public void setBean(Object pBean) throws IntrospectionException {
    mBean = pBean;
    refresh();
  }

  /** Reads the bean's values again. */
  public void refresh() throws IntrospectionException {
    mModel.setRowCount(0);
    for (String name : propertyNames(mBean)) {
      Object value;
      try {
        value = DynamicBeans.getPropertyValue(mBean, name);
      } catch (Exception e) {
        value = e.getMessage();
      }
      mModel.addRow(new Object[] { name, value instanceof byte[] ? ((byte[]) value).length + " bytes" : value });
    }
  }

  static List<String> propertyNames(Object pBean) throws IntrospectionException {
    List<String> names = new ArrayList<>();
    if (pBean == null) return names;
    if (pBean instanceof RepositoryItem) {
      try {
        for (String name : ((RepositoryItem) pBean).getItemDescriptor().getPropertyNames()) names.add(name);
      } catch (RepositoryException e) {
        throw new IntrospectionException(e.getMessage());
      }
    } else if (pBean instanceof RepositoryItemState) {
      for (String name : ((RepositoryItemState) pBean).getPropertyNames()) names.add(name);
    } else if (pBean instanceof Map) {
      for (Object key : ((Map<?, ?>) pBean).keySet()) names.add(String.valueOf(key));
    } else {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(pBean.getClass(), Object.class).getPropertyDescriptors())
        if (pd.getReadMethod() != null) names.add(pd.getName());
    }
    return names;
  }
}
