/**
 * Checked exception thrown when two arrays that must have the same length do not.
 */
public class DifferentArraysLengthException extends Exception {
  
	private static final long serialVersionUID = 0;

	public DifferentArraysLengthException(String message) {
    super(message);
  }
  
}
