package bios.report.user.demo.cell;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestMainTest {

	@Test
	public void printsTheLastFolder() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// Carriage returns are removed so the expected text matches on Windows too.
			test.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertEquals("31\n\\report\n", out.toString().replace("\r", ""));
	}
}
