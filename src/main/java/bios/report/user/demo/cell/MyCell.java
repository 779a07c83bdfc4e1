/*
 * A demo custom cell: calculate logs every parameter and returns true only when at least one was
 * given, getImage reads a fixed local image file into a byte array, and renderHtml returns a fixed
 * read-only date field that opens WdatePicker when clicked.
 */
package bios.report.user.demo.cell;

import bios.report.core.log.ReportLog;
import bios.report.engine.api.CustomCell;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * 
 * 自定义单元格示例：输出本地图片和日期输入框
 * 
 */
public class MyCell implements CustomCell {
    public Object calculate(Object[] params) {
        for (int i = 0; i < params.length; i++) {
            ReportLog.debug(new StringBuffer().append("自定义单元格参数: ").append(params[i])
                    .toString());
        }
        if (params.length > 0) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    /**
     * width and height are only logged; any read error is swallowed and the method returns null.
     */
    public byte[] getImage(int width, int height) {
        ReportLog.debug(new StringBuffer().append("高 ").append(width).append(" 宽 ")
                .append(height).toString());
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream("d:/head.jpg");
            out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            // Copies the file in chunks of up to 1024 bytes until read reports end of stream with
            // -1.
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            return out.toByteArray();
        } catch (Exception e) {

        } finally {
            // The finally block closes the input stream on the success path as well as after an
            // error.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        return null;

    }

    public String renderHtml(int width, int height) {
        return "<input readonly class='Wdate' name='start' size='14' value='2010-12-03'  onClick='WdatePicker()' >";
    }
}
