/*
 * Tests MyCell: calculate returns TRUE only when given arguments, getImage returns the bytes of a
 * fixed picture file or null once that file is gone, and renderHtml includes a WdatePicker call.
 */
package bios.report.user.demo.cell;

import static org.junit.Assert.*;

import bios.report.engine.api.CustomCell;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class MyCellTest {

	@Test
	public void calculateIsTrueOnlyWithArguments() {
		assertEquals(Boolean.TRUE, new MyCell().calculate(new Object[] { "a", new Integer(1) }));
		assertEquals(Boolean.FALSE, new MyCell().calculate(new Object[0]));
	}

	@Test
	public void imageIsThePictureAndNullWithoutIt() throws Exception {
		CustomCell cell = Cells.calc("MyCell", "x");
		// The test writes the picture itself, creating its folder first, and deletes it afterwards
		// to reach the null case.
		File picture = new File("d:/head.jpg");
		picture.getParentFile().mkdirs();
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		assertArrayEquals(bytes, cell.getImage(80, 60));
		assertTrue(picture.delete());
		assertNull(cell.getImage(80, 60));
		assertTrue(cell.renderHtml(80, 20).contains("WdatePicker()"));
	}
}
