/*
 * Renders a chart chosen by type name to PNG bytes: build picks a chart builder through getChart,
 * which then applies the default title font to the title, legend and axes and, on category plots,
 * colours the first two series, before the chart is written at the requested size into an
 * in-memory stream.
 */
package bios.report.user.demo.cell.jfreechart;

import java.awt.Color;
import java.io.ByteArrayOutputStream;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;

public class JfreeChart {


	//build(width,height,type,args)
	//bar(w,h,t,args[0]=title,args[1]=xName,args[2]=yName,args[3]=categories,args[4]=series[],args[5]=data[] ));
	public static byte[] build(int width, int height, String chartType, Object[] chartOptions) {
    	JFreeChart chart = getChart(chartType, chartOptions);
    	// 20000 is only the starting buffer size; the stream grows for larger images.
    	ByteArrayOutputStream out = new ByteArrayOutputStream(20000);
        try {
            // Any exception thrown while writing is swallowed, so the caller receives whatever
            // bytes were written before it, possibly none.
            ChartUtilities.writeChartAsPNG(out, chart, width, height);
        } catch (Exception e) {
        }
        return out.toByteArray();
    }

	private static JFreeChart getChart(String chartType, Object[] chartArgs) {
    	// Stays null when the type matches neither name, and the styling block is skipped.
    	JFreeChart chart = null;
    	// Type names are compared exactly and case-sensitively.
    	if ("bar".equals(chartType)) {
    		chart = Bar.buildChart(chartArgs);
    	} else if("guage".equals(chartType)){
    		chart = Guage.buildChart(chartArgs);
    	}	
    	if (chart != null) {
    		chart.getTitle().setFont(TextTitle.DEFAULT_FONT);
    		// The bar builder creates its chart with a legend, so getLegend returns one for that
    		// type.
    		chart.getLegend().setItemFont(TextTitle.DEFAULT_FONT);
    		Plot plot = chart.getPlot();
    		// Bar charts take the CategoryPlot branch, which also sets tick label fonts and the
    		// blue and red colours for series 0 and 1.
    		if (plot instanceof XYPlot) {
        		((XYPlot) plot).getDomainAxis().setLabelFont(TextTitle.DEFAULT_FONT);
        		((XYPlot) plot).getRangeAxis().setLabelFont(TextTitle.DEFAULT_FONT);
        	} else if (plot instanceof CategoryPlot) {
        		((CategoryPlot) plot).getDomainAxis().setLabelFont(TextTitle.DEFAULT_FONT);
        		((CategoryPlot) plot).getDomainAxis().setTickLabelFont(TextTitle.DEFAULT_FONT);

        		((CategoryPlot) plot).getRangeAxis().setLabelFont(TextTitle.DEFAULT_FONT);
        		((CategoryPlot) plot).getRangeAxis().setTickLabelFont(TextTitle.DEFAULT_FONT);
        		((CategoryPlot) plot).getRenderer().setSeriesPaint(0, Color.blue);
        		((CategoryPlot) plot).getRenderer().setSeriesPaint(1, Color.red);
        	}  
    	}
    	return chart;
    }

}
