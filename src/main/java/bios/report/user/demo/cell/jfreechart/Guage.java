/*
 * Builds a JFreeChart meter for one value, with args[0] as title and args[1] as value, both cast
 * unchecked, so a wrong type throws ClassCastException and a shorter array throws
 * ArrayIndexOutOfBoundsException. The dial runs 0 to 100, with a half-transparent green band below
 * 80 and a red band above it.
 */
package bios.report.user.demo.cell.jfreechart;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

public class Guage {

	//GuageChart param args[0]=title
	//GuageChart param args[1]=value
	public static JFreeChart buildChart(Object[] args) {
	    String title = (String) args[0];
	    Number value = (Number) args[1];
	    MeterPlot plot = new MeterPlot(new DefaultValueDataset(value));
	    // 刻度0到100，80以下正常，80以上危险，与FusionCharts仪表盘一致
	    plot.setRange(new Range(0, 100));
	    plot.addInterval(new MeterInterval("Normal", new Range(0, 80), null, null, new Color(0, 255, 0, 128)));
	    plot.addInterval(new MeterInterval("Danger", new Range(80, 100), null, null, new Color(255, 0, 0, 128)));
	    plot.setNeedlePaint(Color.darkGray);
	    // The final true turns on the legend.
	    return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	}

}
