package bios.report.user.demo.cell;

import static org.junit.Assert.assertEquals;

import bios.report.engine.api.CustomCell;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Does the engine's part in the tests: creates a cell by class name and runs calculate. */
public final class Cells {

	static CustomCell calc(String className, Object... args) throws Exception {
		CustomCell cell = (CustomCell) Class.forName("bios.report.user.demo.cell." + className).newInstance();
		cell.calculate(args);
		return cell;
	}

	static List list(Object... items) {
		return Arrays.asList(items);
	}

	/** The chart XML that the page hands to setDataXML, with its JS string escapes undone. */
	static String xml(String html) {
		int start = html.indexOf("setDataXML(\"") + 12;
		String s = html.substring(start, html.indexOf("\");", start));
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && s.charAt(i + 1) == 'u') {
				out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '\\') {
				out.append(s.charAt(++i));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public static void assertPng(byte[] png, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}
}
