package bios.report.user.demo.cell;

import static org.junit.Assert.assertEquals;

import bios.report.engine.api.CustomCell;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/** Does the engine's part in the tests: creates a cell by class name and runs calculate. */
public final class Cells {

	/**
	 * The class must be in this package and have a public no-argument constructor. The result of
	 * calculate is dropped.
	 */
	static CustomCell calc(String className, Object... args) throws Exception {
		CustomCell cell = (CustomCell) Class.forName("bios.report.user.demo.cell." + className).newInstance();
		cell.calculate(args);
		return cell;
	}

	/**
	 * The list is fixed-size and backed by the items, so add or remove throws.
	 */
	static List list(Object... items) {
		return Arrays.asList(items);
	}

	/** The chart XML that the page hands to setDataXML, with its JS string escapes undone. */
	static String xml(String html) {
		// Adding 12 skips the text setDataXML(" itself. Only the first chart on the page is read.
		int start = html.indexOf("setDataXML(\"") + 12;
		String s = html.substring(start, html.indexOf("\");", start));
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && s.charAt(i + 1) == 'u') {
				out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '\\') {
				// Any other escape keeps only the character after the backslash.
				out.append(s.charAt(++i));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	static boolean find(String html, String regex) {
		return Pattern.compile(regex).matcher(html).find();
	}

	/**
	 * Does the browser's part: runs the page's scripts with a stand-in for FusionCharts, clicks the
	 * first point of each chart and returns where each click sent the frame.
	 */
	static List clickFirstPoints(String page) {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			// window and parent are the global object, so parent.f.location.href lands in f and
			// getElementById(...).src lands in frame.
			cx.evaluateString(scope, "var window = this, parent = this, frame = {}, f = {location: {}}, charts = [];"
					+ "var document = {getElementById: function() { return frame; }};"
					+ "function getChartFromId(id) { for (var i = 0; i < charts.length; i++) if (charts[i].id == id) return charts[i]; }"
					+ "function FusionCharts(swf, id) { this.id = id; charts.push(this); }"
					+ "FusionCharts.prototype.setDataXML = FusionCharts.prototype.setXMLData = function(xml) { this.xml = xml; };"
					+ "FusionCharts.prototype.render = function() {};", "browser", 1, null);
			// Only tags with exactly this type attribute are run, so a tag that has src is
			// skipped. Without DOTALL, a body with a line break is not matched.
			Matcher script = Pattern.compile("<script type=.text/javascript. ?>(.*?)</script>").matcher(page);
			while (script.find()) {
				cx.evaluateString(scope, script.group(1), "page", 1, null);
			}
			// FusionCharts calls FC_Rendered once each chart is loaded, after the page's scripts ran
			Object sent = cx.evaluateString(scope, "var sent = [];"
					+ "for (var i = 0; i < charts.length; i++) if (window.FC_Rendered) FC_Rendered(charts[i].id);"
					+ "for (var i = 0; i < charts.length; i++) { eval(/javascript:([^']*)/.exec(charts[i].xml)[1]); sent.push(frame.src || f.location.href); }"
					+ "sent.join('\\n');", "click", 1, null);
			// Results keep the order in which the charts were created.
			return Arrays.asList(Context.toString(sent).split("\n"));
		} finally {
			// exit must pair with enter even when a page script throws.
			Context.exit();
		}
	}

	public static void assertPng(byte[] png, int width, int height) throws Exception {
		// ImageIO.read returns null for bytes it cannot decode, and then getWidth throws
		// NullPointerException.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}
}
