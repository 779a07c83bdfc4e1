/*
 * Checks that JfreeChart.build returns PNG bytes at the asked size for bar (series names as a
 * String array, values as an array of lists) and for guage, and an empty array for pie even with
 * null arguments.
 */
package bios.report.user.demo.cell.jfreechart;

import static bios.report.user.demo.cell.Cells.assertPng;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JfreeChartTest {

	@Test
	public void barAndGuageArePngsOfTheSizeAsked() throws Exception {
		assertPng(JfreeChart.build(320, 200, "bar", new Object[] { "Sales", "Month", "Amount",
				Arrays.asList("Jan", "Feb"), new String[] { "S1" }, new List[] { Arrays.asList(1, 2) } }), 320, 200);
		assertPng(JfreeChart.build(250, 240, "guage", new Object[] { "Load", new Double(42) }), 250, 240);
	}

	@Test
	public void otherTypesGiveAnEmptyArray() {
		assertEquals(0, JfreeChart.build(100, 100, "pie", null).length);
	}
}
