/*
 * Collects chart arguments in which series come as name and data-list pairs, then renders them as
 * a JFreeChart image or as a FusionCharts fragment whose XML is built on the server. calculate
 * must run before either render method, since both read the fields it sets. renderHtml picks the
 * chart file from the chart type, builds the XML in getChartXml and embeds it, JS-escaped, as a
 * string literal in the setDataXML call.
 */
package bios.report.user.demo.cell;

import bios.report.engine.api.CustomCell;
import bios.report.user.demo.cell.jfreechart.JfreeChart;
import bios.report.user.demo.cell.util.UUID;

import java.util.ArrayList;
import java.util.List;

/**
 * demo柱图，收入：
 * 名称列表（柱数组）、数据列表（对应各柱的图例数组）
 * 支持两维图，JfreeChart、FusionChar
 */

public class FlashChart implements CustomCell {

	// 用户传入的参数
	private String chartType; // 图表的类型
	private String title; // 标题
	@SuppressWarnings("unchecked")
	private List categories; // 分类库
	private String xName;         //x轴名件
	private String yName;		 //y轴名称
	private String[] seriesName; // 系列名称数组
	private List[] seriesData; // Xml的数据
	private List[] seriesLink; // 超级链接的数据
	private Number guageNum; // 仪表盘图的数值

	/**
	 * 解析所有参数，转换成图表所需的参数。
	 * 用户传入的参数包括：
	 * 1. 图表类型
	 * 2. 图表标题
	 * 3. X轴名称
	 * 4. Y轴名称
	 * 5. 名称列表
	 * 6. 之后成对的系列名称和数据列表
	 */
	@SuppressWarnings("unchecked")
	public Object calculate(Object[] args){
		System.out.println("1");
		chartType = (String)args[0]; // custom函数的1号参数，选择图表类型
		
		title = (String)args[1]; // custom函数的2号参数，图表的标题

		xName = (String) args[2];// custom函数的3号参数，X轴名称
		
		yName = (String) args[3];

		
		categories = (List)args[4]; // custom函数的5号参数，柱的名称，是一个List
		System.out.println("2");
		List nameList = new ArrayList(); // 名称List
		List dataList = new ArrayList(); // 数据List
		// From argument 5 on, arguments alternate series name and data list, e.g. args[5]="A",
		// args[6]=[1,2], args[7]="B", args[8]=[3,4]; an odd count after index 4 makes args[i+1]
		// run past the end.
		for(int i=5; i<args.length; i+=2){ //custom函数的6号参数开始，就是系列名称和数据
			System.out.println("3");
			nameList.add(args[i]);
			dataList.add(args[i+1]);
		}
		System.out.println("4");
		
		// Names must be Strings and data entries Lists, or toArray throws ArrayStoreException.
		seriesName = (String[])nameList.toArray(new String[0]);
		seriesData = (List[])dataList.toArray(new List[0]);
		return null; // 返回值会被忽略，这里无论如何都返回null
	}

	/**
	 * 生成图形的方法，JFreeCharts
	 * 参数解释：width=图片宽，height=图片高
	 */
	public byte[] getImage(int width, int height) {
		Object[] options = null;
		if ("bar".equals(chartType)) {
			options = new Object[] { title, xName, yName, categories, seriesName, seriesData};
		} else if ("guage".equals(chartType)) {
			options = new Object[] { title, guageNum };
		}
		//JfreeCharts
		return JfreeChart.build(width, height, chartType, options);
	}
	
	/**
	 * 生成图表的HTML链接，FusionChart
	 */
	public String renderHtml(int width, int height) {
		StringBuffer buf = new StringBuffer();
				
		String chartId = getChartId(); // 生成一个唯一的JS Var
		
		//默认SWF文件所在路径为charts下
		String swf = "FCF_Pie3D.swf";
		// Types other than "pie" and "bar" keep the first default file name.
		if("pie".equals(chartType)){
			swf = "Pie3D.swf";
			System.out.println("5");
		}else if("bar".equals(chartType)){
			swf = "MSColumn3D.swf";
			
		}
		
		// DIV 用来显示Flash图表的标记
		buf.append("<div id=\"").append(chartId).append("\" align=\"center\">FusionCharts.</div>");
		
		// 创建图表的脚本
		buf.append("<script type=\"text/javascript\">");

		// The chart's JS id is ChartId plus the part of the div id after "chartdiv", with hyphens
		// turned into underscores.
		buf.append("var chart = new FusionCharts(\"charts/").append(swf).append("\", \"ChartId").append(chartId.substring("chartdiv".length()).replace('-', '_')).append("\", \"").append(width).append("\", \"").append(height).append("\");");

		// 加载数据
		buf.append("chart.setDataXML(\"").append(escapeJs(getChartXml())).append("\");");

		// 渲染图表到DIV标记
		buf.append("chart.render(\"").append(chartId).append("\")");
		
		buf.append("</script>");
		System.out.println(buf.toString());
		return buf.toString();
	}

	/**
	 * 获取图表的ID，主要用于FusionChart
	 */
	private String getChartId(){
		return (new StringBuffer("chartdiv_").append(UUID.randomUUID().toString())).toString();
	}

	private static String escapeJs(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int k = hex.length(); k < 4; k++) out.append('0');
				out.append(hex);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '\'': out.append("&apos;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * 生成XML的方法，FusionChart
	 */
	private String getChartXml(){
		StringBuffer xml = new StringBuffer();
		xml.append("<graph showNames='1' bgColor='99CCFF,FFFFFF' bgAlpha='40,100' baseFontSize='12' caption='").append(escapeXml(title)).append("' formatNumberScale='0' ");
		xml.append("xaxisname='").append(escapeXml(xName)).append("' ");
		xml.append("yaxisname='").append(escapeXml(yName)).append("' >");
		// A pie uses only the first series, one set per category, so seriesData[0] needs at least
		// as many values as there are categories.
		if("pie".equals(chartType)){
			for(int i=0; i<categories.size(); i++){
				xml.append("<set name='").append(escapeXml(categories.get(i))).append("' value='").append(escapeXml(seriesData[0].get(i))).append("' />");
			}
			System.out.println(xml);
		}else{
			xml.append("<categories>");
			for(int i=0; i<categories.size(); i++){
				xml.append("<category name='").append(escapeXml(categories.get(i))).append("' />");
			}
			xml.append("</categories>");
			for(int i=0; i<seriesName.length; i++){
				// Colors follow the series index, and every dataset gets parentYAxis='S'.
				xml.append("<dataset seriesName='").append(escapeXml(seriesName[i])).append("' color='").append(getSerialColor(i)).append("' parentYAxis='S'>");
				for(int j=0; j<seriesData[i].size(); j++){
					xml.append("<set value='").append(escapeXml(seriesData[i].get(j))).append("' />");
				}
				xml.append("</dataset>");
			}
		}
		xml.append("</graph>");
		return xml.toString();
	}
	
	/**
	 * 系列的颜色
	 */
	private String getSerialColor(int idx){
		// Six fixed colors for indices 0 to 5; any higher index reuses the first color, so series
		// 0 and 6 look the same.
		switch(idx){
			case 0: return "1D8BD1";
			case 1: return "F1683C";
			case 2: return "2AD62A";
			case 3: return "DBDC25";
			case 4: return "FDC12E";
			case 5: return "56B9F9";
			default: return "1D8BD1";
		}
	}
}
