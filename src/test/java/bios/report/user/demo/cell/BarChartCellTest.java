package bios.report.user.demo.cell;

import static bios.report.user.demo.cell.Cells.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import org.junit.Test;

public class BarChartCellTest {

	@Test
	public void dataArraysAndOnLinkLoadTheFrame() throws Exception {
		CustomCell cell = calc("BarChartCell", "bar", "Sales", list("A", "B"), list("S1", "S2"), list(1, 2, 3, 0),
				new Integer(500), new Integer(300), "detail", "report.htm?", "'2010'", "1", "3", list("x1", "x2"), list("y1", "y2"));
		String html = cell.renderHtml(10, 10);
		assertTrue(html.contains("data[0] = new Array(\"S1\",1.0,3.0);data[1] = new Array(\"S2\",2.0,'');"
				+ "data[2] = new Array(\"\",'A','B');data[3] = new Array(\"\",'x1','x2');data[4] = new Array('y1','y2');"));
		assertTrue(html.contains("function onLink(dept,jixing) {var xvalue=data[2][dept];var yvalue=data[jixing][0];"
				+ "var xId=data[3][dept];var yId=data[4][jixing];window.parent.document.getElementById(\"detail\").src="
				+ "\"report.htm?xvalue=\"+xvalue+\";yvalue=\"+yvalue+\";xId=\"+xId+\";yId=\"+yId+\";zvalue=\\u00272010\\u0027\";}"));
		assertTrue(html.replaceAll("onLink_\\w+", "onLink").contains("link='javascript:onLink(\" + i + \",\"+ productIndex +\")'"));
		assertTrue(html.contains("showValues='1'"));
		assertTrue(find(html, "MSColumn3D.swf\", \"myChartId_\\w+\", \"500\", \"300\""));
		assertPng(cell.getImage(400, 250), 400, 250);
	}

	private CustomCell bar(String category, Object xIds) throws Exception {
		return calc("BarChartCell", "bar", "Sales", list(category), list("S1"), list(1), new Integer(500), new Integer(300),
				"detail", "report.htm?", "area=\"north\"", "0", "3", xIds, list("y1"));
	}

	@Test
	public void twoChartsOnAPageEachSendTheirOwnClickAndAMissingIdListSendsNoIds() throws Exception {
		String page = bar("A", list("x1")).renderHtml(10, 10) + bar("B", null).renderHtml(10, 10);
		assertEquals(list("report.htm?xvalue=A;yvalue=S1;xId=x1;yId=y1;zvalue=area=\"north\"",
				"report.htm?xvalue=B;yvalue=S1;xId=;yId=y1;zvalue=area=\"north\""), clickFirstPoints(page));
	}
}
