/*
 * Integer arithmetic for the demo checks: divide truncates toward zero and throws
 * ArithmeticException when b is 0.
 */
package demo.calc;

public class Calculator {

	public int add(int a, int b) {
		return a + b;
	}

	public int divide(int a, int b) {
		return a / b;
	}
}
