// Stand-in for the report engine's log (the engine is a host program and is not part of this project).
package bios.report.core.log;

public class ReportLog {

	public static void debug(String message) {
		System.out.println(message);
	}
}
