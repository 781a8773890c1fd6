// Stand-in: a component the container validates before handing it out.
package atg.nucleus;

public interface Validateable {
  void validateService() throws ValidationException;
}
