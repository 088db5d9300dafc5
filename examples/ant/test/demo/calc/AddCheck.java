/*
 * A weighted JUnit check of Calculator.add run through IvyTestRunner, with one ignored test that
 * has an empty body.
 */
package demo.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.peldaria.ivy.IvyTestRunner;
import com.peldaria.ivy.Weight;

@RunWith(IvyTestRunner.class)
@Weight(1)
public class AddCheck {

	@Test
	public void adds() {
		System.out.println("adding 2 and 3");
		assertEquals(5, new Calculator().add(2, 3));
	}

	@Ignore
	@Test
	public void addsLongs() {
	}
}
