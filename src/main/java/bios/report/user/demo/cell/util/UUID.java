/*
 * Hands out random UUIDs by delegating straight to java.util.UUID.
 */
package bios.report.user.demo.cell.util;

/**
 * 图表DIV的唯一ID，交给java.util.UUID生成
 */
public class UUID {

	public static java.util.UUID randomUUID() {
		return java.util.UUID.randomUUID();
	}
}
