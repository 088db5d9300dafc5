package demo.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.peldaria.ivy.IvyTestRunner;
import com.peldaria.ivy.Weight;

@RunWith(IvyTestRunner.class)
@Weight(2)
public class DivideCheck {

	@Test
	public void divides() {
		assertEquals(4, new Calculator().divide(8, 2));
	}

	// Fails on purpose: the report and IvyFail show one failure.
	@Test
	public void dividesRoundingUp() {
		System.err.println("7 / 2 rounds down");
		// Integer division gives 3 here, so assertEquals(4, …) fails.
		assertEquals(4, new Calculator().divide(7, 2));
	}
}
