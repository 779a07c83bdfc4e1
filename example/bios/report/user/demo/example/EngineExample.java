/*
 * Plays the report engine's part outside it: creates the chart cell by class name, runs calculate
 * once, then writes the cell's HTML and a 600×400 PNG into target/, which must already exist
 * because FileOutputStream does not create folders.
 */
package bios.report.user.demo.example;

import bios.report.engine.api.CustomCell;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * 示例：代替报表引擎，按类名创建单元格，计算后输出HTML和PNG到target/
 */
public class EngineExample {

	public static void main(String[] args) throws Exception {
		CustomCell cell = (CustomCell) Class.forName("bios.report.user.demo.cell.MyChartCell").newInstance();
		// Arguments are type, title, axis names and categories, then a name, value list and link
		// per series; the 2011 series passes a null link.
		cell.calculate(new Object[] { "bar", "Sales", "Quarter", "Amount",
				Arrays.asList(new String[] { "Q1", "Q2", "Q3" }),
				"2010", Arrays.asList(new Integer[] { 60, 80, 75 }), "detail.htm?year=2010",
				"2011", Arrays.asList(new Integer[] { 70, 65, 90 }), null });

		FileOutputStream html = new FileOutputStream("target/example.html");
		// The FusionCharts script tag is put in front so the page can load the chart the cell's
		// HTML builds.
		html.write(("<script type=\"text/javascript\" src=\"charts/FusionCharts.js\"></script>"
				+ cell.renderHtml(600, 400)).getBytes("UTF-8"));
		html.close();
		FileOutputStream png = new FileOutputStream("target/example.png");
		png.write(cell.getImage(600, 400));
		png.close();
		System.out.println("target/example.html, target/example.png");
	}
}
