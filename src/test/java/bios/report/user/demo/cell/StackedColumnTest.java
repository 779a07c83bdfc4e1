/*
 * Tests StackedColumn: the generated onLink function joins the prefix with the clicked category
 * and series, adds ids from the declared id arrays, and each of two charts on one page routes its
 * own click.
 */
package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import org.junit.Test;

public class StackedColumnTest {

	@Test
	public void datasetsLinksAndIdArrays() throws Exception {
		// After the prefix come "1", "3", an x id list and a y id given as a plain string, which
		// still becomes a one-element yIdArray.
		CustomCell cell = calc("StackedColumn", "bar", "Sales", list("A", "B"), list("S1", "S2"), list(1, 2, 3, 4),
				new Integer(500), new Integer(300), "go(\"p.htm?", "1", "3", list("x1", "x2"), "y1");
		String html = cell.renderHtml(10, 10);
		assertTrue(html.contains("var xIdArray = new Array('x1','x2');var yIdArray = new Array('y1');"));
		assertTrue(html.contains("function onLink(xvalue,yvalue) {go(\"p.htm?xvalue=\"+xArray[xvalue]+\";yvalue=\"+yArray[yvalue]"
				+ "+\";xId=\"+xIdArray[xvalue]+\";yId=\"+yIdArray[yvalue];}"));
		assertTrue(find(html, "StackedColumn3D.swf', 'ChartId_\\w+', '500', '300'"));
		String xml = xml(html).replaceAll("onLink_\\w+", "onLink");
		assertTrue(xml.contains("showValues='1'"));
		// Values 1 to 4 go category by category, so S1 holds 1 for A and 3 for B, linked as
		// onLink(0,0) and onLink(1,0).
		assertTrue(xml.contains("<dataset seriesName='S1'><set value='1' link='javascript:onLink(0,0)'/>"
				+ "<set value='3' link='javascript:onLink(1,0)'/></dataset>"));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	@Test
	public void twoChartsOnAPageEachSendTheirOwnClick() throws Exception {
		// The first chart passes "0","2", no x ids and a y id list, so its click adds only yId;
		// the second ends at the prefix and sends just the values.
		String page = calc("StackedColumn", "bar", "Sales", list("A"), list("S1"), list(1), new Integer(500), new Integer(300),
				"parent.f.location.href=\"p.htm?", "0", "2", null, list("y1")).renderHtml(10, 10)
				+ calc("StackedColumn", "bar", "Cost", list("B"), list("S2"), list(2), new Integer(500), new Integer(300),
				"parent.f.location.href=\"p.htm?").renderHtml(10, 10);
		assertEquals(list("p.htm?xvalue=A;yvalue=S1;yId=y1", "p.htm?xvalue=B;yvalue=S2"), clickFirstPoints(page));
	}
}
