// Stand-in for the report engine's API (the engine is a host program and is not part of this project).
package bios.report.engine.api;

/**
 * 自定义单元格：引擎按类名创建，先调用calculate，再调用renderHtml或getImage
 */
public interface CustomCell {

	Object calculate(Object[] args);

	byte[] getImage(int width, int height);

	String renderHtml(int width, int height);
}
