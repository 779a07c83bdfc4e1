/*
 * Checks FlashChart bar and pie output: the chart object takes the width and height given to
 * renderHtml, and the XML built from calculate's arguments has one dataset per series or one slice
 * per category.
 */
package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import org.junit.Test;

public class FlashChartTest {

	@Test
	public void barIsDrawnAtTheSizeGiven() throws Exception {
		CustomCell cell = calc("FlashChart", "bar", "Sales", "Month", "Amount", list("Jan", "Feb", "Mar"),
				"2010", list(1, 2, 3), "2011", list(4, 5, 6));
		String html = cell.renderHtml(500, 300);
		assertTrue(find(html, "MSColumn3D.swf\", \"ChartId_\\w+\", \"500\", \"300\""));
		// The second series gets colour F1683C and its own set per value.
		assertTrue(xml(html).contains("<dataset seriesName='2011' color='F1683C' parentYAxis='S'>"
				+ "<set value='4' /><set value='5' /><set value='6' /></dataset>"));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	@Test
	public void pieHasASliceForEachCategory() throws Exception {
		// Pie passes empty axis names and one series, whose values 7 and 3 become the slices for A
		// and B.
		String html = calc("FlashChart", "pie", "Share", "", "", list("A", "B"), "s", list(7, 3)).renderHtml(300, 200);
		assertTrue(find(html, "Pie3D.swf\", \"ChartId_\\w+\", \"300\", \"200\""));
		assertTrue(xml(html).contains("<set name='A' value='7' /><set name='B' value='3' />"));
	}
}
