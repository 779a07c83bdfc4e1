/*
 * Tests MSLine: one line per series with its colour, trend zones given as a flat list read four
 * values at a time (label, start, end, colour), and click routing when two charts share a page.
 */
package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import org.junit.Test;

public class MSLineTest {

	@Test
	public void linesWithTrendZones() throws Exception {
		// Six values over three categories and two series go category by category, so S2 gets 2, 4
		// and 6.
		CustomCell cell = calc("MSLine", "bar", "Temp", list("A", "B", "C"), list("S1", "S2"), list(1, 2, 3, 4, 5, 6),
				new Integer(500), new Integer(300), null, Boolean.TRUE, list("Low", 0, 3, "00FF00", "High", 3, 9, "FF0000"));
		String html = cell.renderHtml(10, 10);
		assertTrue(find(html, "MSLine.swf', 'ChartId_\\w+', '500', '300'"));
		String xml = xml(html);
		assertTrue(xml.contains("<dataset seriesName='S2' color='F1683C'><set value='2'/><set value='4'/><set value='6'/></dataset>"));
		// Each group of four becomes one isTrendZone line: Low from 0 to 3 and High from 3 to 9.
		assertTrue(xml.contains("<trendlines><line startvalue='0'  endValue='3' displayValue='Low' color='00FF00' isTrendZone='1'"
				+ " showOnTop='0' alpha='25' valueOnRight='1'/> <line startvalue='3'  endValue='9' displayValue='High' color='FF0000'"));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	@Test
	public void twoChartsOnAPageEachSendTheirOwnClick() throws Exception {
		// The first chart adds "0", "1" and an x id list, so its click sends xId; the second stops
		// after the trend list and sends only x and y values.
		String page = calc("MSLine", "bar", "Temp", list("A"), list("S1"), list(1), new Integer(500), new Integer(300),
				"parent.f.location.href=\"p.htm?", Boolean.FALSE, null, "0", "1", list("x1")).renderHtml(10, 10)
				+ calc("MSLine", "bar", "Rain", list("B"), list("S2"), list(2), new Integer(500), new Integer(300),
				"parent.f.location.href=\"p.htm?", Boolean.FALSE, null).renderHtml(10, 10);
		assertEquals(list("p.htm?xvalue=A;yvalue=S1;xId=x1", "p.htm?xvalue=B;yvalue=S2"), clickFirstPoints(page));
	}
}
