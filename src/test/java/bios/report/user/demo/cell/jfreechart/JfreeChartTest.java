package bios.report.user.demo.cell.jfreechart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JfreeChartTest {

	private static BufferedImage png(byte[] bytes) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	@Test
	public void barAndGuageArePngsOfTheSizeAsked() throws Exception {
		BufferedImage bar = png(JfreeChart.build(320, 200, "bar", new Object[] { "Sales", "Month", "Amount",
				Arrays.asList("Jan", "Feb"), new String[] { "S1" }, new List[] { Arrays.asList(1, 2) } }));
		assertEquals(320, bar.getWidth());
		assertEquals(200, bar.getHeight());
		BufferedImage guage = png(JfreeChart.build(250, 240, "guage", new Object[] { "Load", new Double(42) }));
		assertEquals(250, guage.getWidth());
		assertEquals(240, guage.getHeight());
	}

	@Test
	public void otherTypesGiveAnEmptyArray() {
		assertEquals(0, JfreeChart.build(100, 100, "pie", null).length);
	}
}
