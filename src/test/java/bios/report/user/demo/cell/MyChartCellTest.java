/*
 * Tests MyChartCell, whose arguments are type, title, axis names and categories, followed by a
 * name, value list and link for each series. Bar and line charts get one dataset per series with
 * fixed colours, pie slices come from the first series only, and the guage type takes one number
 * used both in the chart XML and in the drawn image.
 */
package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import java.util.Arrays;

import org.junit.Test;

public class MyChartCellTest {

	private CustomCell chart(String type, Object link0, Object link1) throws Exception {
		return calc("MyChartCell", type, "Sales", "Month", "Amount", list("Jan", "Feb"),
				"2010", list(10, 20), link0, "2011", list(30, 40), link1);
	}

	@Test
	public void barLinksEachPointFromAStringOrAList() throws Exception {
		// A string link is repeated on every point of its series, while a list gives one link per
		// point in order.
		CustomCell cell = chart("bar", "a.htm", list("b1.htm", "b2.htm"));
		String html = cell.renderHtml(500, 300);
		assertTrue(find(html, "MSColumn3D.swf\", \"ChartId_\\w+\", \"500\", \"300\""));
		assertTrue(xml(html).contains("<category name='Jan' /><category name='Feb' /></categories>"
				+ "<dataset seriesName='2010' color='1D8BD1' parentYAxis='S'>"
				+ "<set value='10' link='a.htm' /><set value='20' link='a.htm' /></dataset>"
				+ "<dataset seriesName='2011' color='F1683C' parentYAxis='S'>"
				+ "<set value='30' link='b1.htm' /><set value='40' link='b2.htm' /></dataset>"));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	@Test
	public void pieHasASliceForEachCategory() throws Exception {
		// With null links, pie and line sets carry no link attribute.
		String html = chart("pie", null, null).renderHtml(300, 300);
		assertTrue(html.contains("Pie3D.swf"));
		assertTrue(xml(html).contains("<set name='Jan' value='10' /><set name='Feb' value='20' /></graph>"));
	}

	@Test
	public void lineHasCategoriesAndDatasets() throws Exception {
		String html = chart("line", null, null).renderHtml(300, 300);
		assertTrue(html.contains("MSLine.swf"));
		assertTrue(xml(html).contains("<category name='Feb' /></categories><dataset seriesName='2010' color='1D8BD1' parentYAxis='S'>"
				+ "<set value='10' /><set value='20' /></dataset>"));
	}

	@Test
	public void gaugeDialStandsAtTheValue() throws Exception {
		CustomCell cell = calc("MyChartCell", "guage", "Load", new Integer(42));
		String html = cell.renderHtml(340, 340);
		assertTrue(html.contains("AngularGauge.swf"));
		// The Integer 42 is written into the dial as 42.0.
		assertTrue(xml(html).contains("<dials><dial value='42.0'"));
		byte[] png = cell.getImage(300, 300);
		assertPng(png, 300, 300);
		// A dial at 95 must draw a different image from one at 42.
		assertFalse(Arrays.equals(png, calc("MyChartCell", "guage", "Load", new Integer(95)).getImage(300, 300)));
	}
}
