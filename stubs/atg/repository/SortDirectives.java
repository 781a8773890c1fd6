// Stand-in for the host platform's ordered list of sort directives.
package atg.repository;

import java.util.ArrayList;
import java.util.List;

public class SortDirectives {
  final List<SortDirective> mDirectives = new ArrayList<>();

  public void addDirective(SortDirective pDirective) { mDirectives.add(pDirective); }
  public SortDirective[] getDirectives() { return mDirectives.toArray(new SortDirective[0]); }
  public int getDirectiveCount() { return mDirectives.size(); }
}
