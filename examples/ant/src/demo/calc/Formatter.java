package demo.calc;

// No test loads this class, so the report lists it as not tested.
public class Formatter {

	public String format(int value) {
		// format(5) gives "= 5".
		return "= " + value;
	}
}
