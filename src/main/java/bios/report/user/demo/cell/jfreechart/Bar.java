/*
 * Builds a vertical 3D bar chart with legend and tooltips from a positional argument array,
 * filling a category dataset in which every series supplies one value per category and showing
 * value labels on the bars.
 */
package bios.report.user.demo.cell.jfreechart;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class Bar {

	//BarChart param args[0]=title
	//BarChart param args[1]=xName
	//BarChart param args[2]=yName
	//BarChart param args[3]=category
	//BarChart param args[4]=series name[]
	//BarChart param args[5]=series data[]
	public static  JFreeChart buildChart(Object[] args) {
	    String title = (String) args[0];
	    String xName = (String) args[1];
	    String yName = (String) args[2];
	    List categories = (List) args[3];
	    String[] seriesName = (String[]) args[4];
	    List[] seriesData = (List[]) args[5];
	    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	    // Categories form the outer loop, so the dataset's column order follows the order of the
	    // categories list.
	    for (int i = 0; i < categories.size(); i++) {
		    String ctg = (String) categories.get(i);
		    for (int j = 0; j < seriesName.length; j++) {
		    	List data = seriesData[j];
		    	// Value index i matches category index i, so each seriesData list needs at least
		    	// categories.size() entries; with categories [Q1,Q2] and series [A,B], the four
		    	// values are A/Q1, B/Q1, A/Q2, B/Q2.
		    	dataset.addValue((Number) data.get(i), seriesName[j], ctg);
		    }
		}
	    JFreeChart chart = ChartFactory.createBarChart3D(title, xName, yName,
	    	    dataset, PlotOrientation.VERTICAL, true, true, false);
	// 设置图形数据项显示值
	    chart.getCategoryPlot().getRenderer().setBaseItemLabelsVisible(true);
	    // Only series indexes 0 and 1 are switched on here.
	    chart.getCategoryPlot().getRenderer().setSeriesItemLabelsVisible(1,
	            true);
	    chart.getCategoryPlot().getRenderer().setSeriesItemLabelsVisible(0,
	            true);
	    return chart;
	}
	
}
