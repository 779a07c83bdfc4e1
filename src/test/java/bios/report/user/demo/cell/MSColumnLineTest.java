/*
 * Tests MSColumnLine, whose arguments begin with eight fixed values (type, title, categories,
 * series, a flat value list, width, height and a JavaScript prefix that sets the target frame),
 * optionally followed by id settings. It checks the column XML with an added Sum line, the onLink
 * handler written with and without id arrays, and that two charts on one page each route their own
 * click.
 */
package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import org.junit.Test;

public class MSColumnLineTest {

	private static final String FRAME = "parent.f.location.href=\"p.htm?";

	/**
	 * Copies the eight fixed arguments and appends idArgs after them, so chart() with no extras
	 * gives exactly eight.
	 */
	private CustomCell chart(Object... idArgs) throws Exception {
		Object[] args = new Object[8 + idArgs.length];
		System.arraycopy(new Object[] { "bar", "Sales", list("A", "B"), list("S1", "S2"), list(1, 2, 3, 4),
				new Integer(500), new Integer(300), FRAME }, 0, args, 0, 8);
		System.arraycopy(idArgs, 0, args, 8, idArgs.length);
		return calc("MSColumnLine", args);
	}

	@Test
	public void sumLineAddsTheSeriesOfEachCategory() throws Exception {
		CustomCell cell = chart();
		String html = cell.renderHtml(10, 10);
		assertTrue(find(html, "MSColumnLine3D.swf', 'ChartId_\\w+', '500', '300'"));
		// Values 1,2,3,4 go category by category: A has S1=1, S2=2 and B has S1=3, S2=4, so the
		// Sum line is 3.0 and 7.0 and its links pass -1 as the series index.
		assertTrue(xml(html).replaceAll("onLink_\\w+", "onLink").contains("<dataset seriesName='S2'><set value='2' link='javascript:onLink(0,1)'/>"
				+ "<set value='4' link='javascript:onLink(1,1)'/></dataset><dataset seriesName='Sum' renderAs='Line' >"
				+ "<set value='3.0' link='javascript:onLink(0,-1)'/><set value='7.0' link='javascript:onLink(1,-1)'/></dataset>"));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	@Test
	public void onLinkReadsIdArraysOnlyWhereTheyAreWritten() throws Exception {
		// With "0","0" no id arrays are written, and a -1 series index from the Sum line sends an
		// empty yvalue.
		String html = chart("0", "0").renderHtml(10, 10);
		assertFalse(html.contains("IdArray"));
		assertTrue(html.contains("function onLink(xvalue,yvalue) {var yId=''; ytempvalue=yArray[yvalue]; "
				+ "if(yvalue == -1){yvalue = '';yId='';} else {yvalue=ytempvalue;} " + FRAME + "xvalue=\"+xArray[xvalue]+\";yvalue=\"+yvalue;}"));

		// With "3" and two id lists, xIdArray and yIdArray are declared and the link adds xId and
		// yId.
		html = chart("0", "3", list("x1", "x2"), list("y1", "y2")).renderHtml(10, 10);
		assertTrue(html.contains("var xIdArray = new Array('x1','x2');var yIdArray = new Array('y1','y2');"));
		assertTrue(html.contains("{var yId=yIdArray[yvalue]; "));
		assertTrue(html.contains("yvalue=\"+yvalue+\";xId=\"+xIdArray[xvalue]+\";yId=\"+yId;}"));
	}

	@Test
	public void twoChartsOnAPageEachSendTheirOwnClick() throws Exception {
		String page = chart("0", "3", list("x1", "x2"), list("y1", "y2")).renderHtml(10, 10) + chart().renderHtml(10, 10);
		// The first chart's click carries ids while the second sends only values, so each chart
		// keeps its own handler.
		assertEquals(list("p.htm?xvalue=A;yvalue=S1;xId=x1;yId=y1", "p.htm?xvalue=A;yvalue=S1"), clickFirstPoints(page));
	}
}
