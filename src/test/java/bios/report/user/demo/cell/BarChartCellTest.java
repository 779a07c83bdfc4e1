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
				+ "\"report.htm?xvalue=\"+xvalue+\";yvalue=\"+yvalue+\";xId=\"+xId+\";yId=\"+yId+\";zvalue='2010'\";}"));
		assertTrue(html.contains("link='javascript:onLink(\" + i + \",\"+ productIndex +\")'"));
		assertTrue(html.contains("showValues='1'"));
		assertTrue(html.contains("MSColumn3D.swf\", \"myChartId\", \"500\", \"300\""));
		assertPng(cell.getImage(400, 250), 400, 250);
	}
}
