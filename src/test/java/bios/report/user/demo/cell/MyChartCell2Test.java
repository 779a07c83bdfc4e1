/*
 * Tests MyChartCell2, which takes series names as a list and values and links as flat lists, with
 * a Boolean choosing whether those lists are read by row or by column. It checks bar and line XML,
 * a pie sized from calculate's arguments, angular and linear gauges whose size and marks come from
 * one number list, and that the gauge image moves with the dial value.
 */
package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import java.util.Arrays;

import org.junit.Test;

public class MyChartCell2Test {

	/**
	 * Values 1,2,0,4 and links l1 to l4 cover two months and two series; the 0 is where an empty
	 * set is expected.
	 */
	private CustomCell chart(String type, Boolean rowLayout) throws Exception {
		return calc("MyChartCell2", type, "Sales", "Month", "Amount", list("Jan", "Feb"), list("S1", "S2"),
				list(1, 2, 0, 4), list("l1", "l2", "l3", "l4"), rowLayout);
	}

	@Test
	public void barRowLayoutInterleavesValuesAndLinks() throws Exception {
		CustomCell cell = chart("bar", Boolean.TRUE);
		// Row layout reads the lists in pairs per month: Jan gives S1=1, S2=2 and Feb gives S1=0,
		// S2=4, and the 0 is written as an empty value with an empty link.
		assertTrue(xml(cell.renderHtml(500, 300)).contains("<dataset seriesName='S1' parentYAxis='S'>"
				+ "<set value='1' link='l1' /><set value='' link='' /></dataset>"
				+ "<dataset seriesName='S2' parentYAxis='S'><set value='2' link='l2' /><set value='4' link='l4' /></dataset>"));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	@Test
	public void barColumnLayoutTakesOneBlockPerSeries() throws Exception {
		// Column layout takes one block per series: S1 gets 1 and 2, S2 gets 0 and 4, the 0 again
		// left empty.
		assertTrue(xml(chart("bar", Boolean.FALSE).renderHtml(500, 300)).contains("<dataset seriesName='S1' parentYAxis='S'>"
				+ "<set value='1' link='l1' /><set value='2' link='l2' /></dataset>"
				+ "<dataset seriesName='S2' parentYAxis='S'><set value='' link='' /><set value='4' link='l4' /></dataset>"));
	}

	@Test
	public void lineHasCategoriesAndDatasets() throws Exception {
		String html = chart("line", Boolean.TRUE).renderHtml(500, 300);
		assertTrue(html.contains("MSLine.swf"));
		assertTrue(xml(html).contains("<category name='Feb' /></categories><dataset seriesName='S1' parentYAxis='S'><set value='1' link='l1' />"));
	}

	@Test
	public void pieTakesItsSizeFromCalculate() throws Exception {
		// Width comes as the string "320" and height as Integer 240; the 10×10 given to renderHtml
		// does not show up in the chart.
		String html = calc("MyChartCell2", "pie", "Share", "320", new Integer(240), list("A", "B"), list(7, 3)).renderHtml(10, 10);
		assertTrue(find(html, "Pie3D.swf\", \"ChartId_\\w+\", \"320\", \"240\""));
		assertTrue(xml(html).contains("<set name='A' value='7' /><set name='B' value='3' /></graph>"));
	}

	@Test
	public void gaugesTakeTheirSizeAndValuesFromTheList() throws Exception {
		// From the list, 60 and 80 become a colour band, 75 the dial, 90 the planned point and the
		// last two numbers the 400×300 size.
		String html = calc("MyChartCell2", "guage", "Plan", list(100, 60, 80, 75, 90, 400, 300)).renderHtml(10, 10);
		assertTrue(find(html, "AngularGauge.swf\", \"ChartId_\\w+\", \"400\", \"300\""));
		String xml = xml(html);
		assertTrue(xml.contains("<color minValue='60' maxValue='80' code='F6BD0F'/>"));
		assertTrue(xml.contains("<dial value='75' rearExtension='13'/>"));
		assertTrue(xml.contains("<point value='90' displayValue='规划值'"));

		// The linear gauge list is two shorter: 70 becomes the value, 85 the trend point and 350
		// by 120 the size.
		html = calc("MyChartCell2", "hlgauge", "Range", list(100, 70, 85, 350, 120)).renderHtml(10, 10);
		assertTrue(find(html, "HLinearGauge.swf\", \"ChartId_\\w+\", \"350\", \"120\""));
		assertTrue(xml(html).contains("<value>70</value><trendpoints><point value='85'"));
	}

	@Test
	public void guageImageIsDrawnAtTheValue() throws Exception {
		// Numbers may also come as strings; a dial at 20 and one at 95 must give different images.
		byte[] low = calc("MyChartCell2", "guage", "Plan", list("100", "60", "80", "20", "90", "400", "300")).getImage(300, 300);
		assertPng(low, 300, 300);
		byte[] high = calc("MyChartCell2", "guage", "Plan", list(100, 60, 80, 95, 90, 400, 300)).getImage(300, 300);
		assertFalse(Arrays.equals(low, high));
	}
}
