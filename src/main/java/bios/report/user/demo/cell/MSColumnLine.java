/*
 * Builds a multi-series column chart with an extra line of per-category totals from report
 * custom-cell arguments, rendered as a JFreeChart image or as a FusionCharts fragment. calculate
 * parses the arguments and deals the flat value list out to the series. renderHtml then writes
 * browser-side name and ID arrays, a click handler and the chart, whose XML comes from
 * getChartXml. renderHtml sets jsId before it calls getChartXml, which uses jsId in every link.
 * Exceptions in calculate and renderHtml are caught and only their message is printed.
 */
package bios.report.user.demo.cell;

import bios.report.engine.api.CustomCell;
import bios.report.user.demo.cell.jfreechart.JfreeChart;
import bios.report.user.demo.cell.util.UUID;

import java.util.ArrayList;
import java.util.List;

public class MSColumnLine implements CustomCell {

	// 用户传入的参数
	private String chartType; // 柱图的类型
	private String title; // 标题
	@SuppressWarnings("unchecked")
	private List categories; // 分类库
	private String xName;         //x轴名件
	private String yName;		 //y轴名称
	private String[] seriesName; // 系列名称数组
	private List[] seriesData; // Xml的数据
	private Number guageNum; // 仪表盘图的数值

	//传递的frame的ID，link的值
	private String frameName = null;
	private String linkTargetName;
	private String linkUrlParams;
    
    //宽度和高度
    private int chartWidth;
    /**
     * Used by renderHtml in place of the width and height it is passed.
     */
    private int chartHeight; 
    
    //是否显示图表上的数据值
    private String showValue = "0";

    // 传递链接参数在X轴或Y轴上
    // 0  不传递
    // 1  传递X轴自已的ID
    // 2  传递Y轴自已的ID
    // 3  X轴与Y轴自已ID都传递
    // 默认0
    private List listXaxisxID;
    private List listYaxisxID;
    /**
     * Argument 9 sets this mode, and arguments 10 and 11 give the X and Y ID lists.
     */
    private String strSentIdParams = "0";
    /**
     * Set at the start of renderHtml; getChartXml reads it, so it must not run before that
     * assignment.
     */
    private String jsId; // 同一页面上多个图表的JS名称后缀
	/**
	 * 解析所有参数，转换成图表所需的参数。
	 * 用户传入的参数包括：
	 * 1. 图表类型
	 * 2. 图表标题
	 * 3. 名称列表
	 * 4. 系列名称列表
	 * 5. 数据列表
	 * 6. 图表显示宽度
	 * 7. 图表显示高度
	 * 8. FRAME的ID
	 * 9. 是否显示数据值
	 * 10. 传递ID的方式
	 * 11. X轴ID
	 * 12. Y轴ID
	 */
	@SuppressWarnings("unchecked")
	public Object calculate(Object[] args){
		try
		{
			// Any exception below, such as a short argument array or a failed cast, is caught at
			// the end, leaving the fields assigned so far and the rest at their earlier values.
			chartType = (String)args[0]; // custom函数的1号参数，选择图表类型
			
			title = (String)args[1]; // custom函数的2号参数，图表的标题

			xName =" ";

			yName = " ";

			
			categories = (List)args[2]; // custom函数的3号参数，X列表（类别轴，一般为柱图），是一个List

			List listSeriesName = (List)args[3]; //custom函数的4号参数， 平面名称，直接存List
			seriesName = (String[])listSeriesName.toArray(new String[0]);

			//custom函数的5号参数， 数据列表
			List seriesDataList = (List)args[4]; // 系列数据列表

			chartWidth = ((Integer)args[5]).intValue(); //custom函数的6号参数， 图表显示的宽度
			
			chartHeight = ((Integer)args[6]).intValue(); //custom函数的7号参数， 图表显示的高度
			
			//custom函数的8号参数， Frame的id，为null说明没有配置
			if(args[7] != null){ 
			    frameName = (String)args[7];
			    if("".equals(frameName.trim())){
			        frameName = null;
			    }
			} 
			
			//是否显示图表上的数据值
			if(args.length >= 9)
			{
				showValue = (String)args[8];
			}
	        
			// Anything but exactly "1", null included, becomes "0".
			if (showValue == null || !("1").equals(showValue))
			{
				showValue = "0";
			}
			// 传递链接参数在X轴或Y轴上
			if (args.length >= 10) 
			{
				strSentIdParams = (String) args[9];
				
				if(strSentIdParams == null || !("1".equals(strSentIdParams) || "2".equals(strSentIdParams)|| "3".equals(strSentIdParams)))
				{
					strSentIdParams = "0";
				}
				
				if (("1".equals(strSentIdParams)|| "3".equals(strSentIdParams))&& args.length >= 11)
				{
					if (args[10] != null) 
					{
						if ((args[10]) instanceof String) 
						{
							listXaxisxID = new ArrayList();
							listXaxisxID.add(args[10]);
						} 
						else 
						{
							listXaxisxID = (List) args[10];
						}
					}
				}
				
				if (("2".equals(strSentIdParams)|| "3".equals(strSentIdParams)) && args.length >= 12) 
				{
					if (args[11] != null) 
					{
						if ((args[11]) instanceof String) 
						{
							listYaxisxID = new ArrayList();
							listYaxisxID.add(args[11]);
						}
						else 
						{
							listYaxisxID = (List) args[11];
						}
					}
				}

				// 没有给出ID列表的轴不传递ID
				if (listXaxisxID == null && ("1".equals(strSentIdParams) || "3".equals(strSentIdParams)))
				{
					// Mode "3" without X IDs becomes "2" and "1" becomes "0"; the next check
					// removes the Y part the same way.
					strSentIdParams = "3".equals(strSentIdParams) ? "2" : "0";
				}
				if (listYaxisxID == null && ("2".equals(strSentIdParams) || "3".equals(strSentIdParams)))
				{
					strSentIdParams = "3".equals(strSentIdParams) ? "1" : "0";
				}
			}
	        
			// 构造数据结构 seriesData // 全部的系列
			int length = seriesName.length;
			seriesData = new List[length];
			for (int i = 0; i < seriesData.length; i++) {
				seriesData[i] = new ArrayList();
			}

			// Round-robin split, value i going to series i mod the series count: with three series
			// the values [1,2,3,4,5,6] give series 0 [1,4], series 1 [2,5] and series 2 [3,6].
			int n = 0;
			for (int i = 0; i < seriesDataList.size(); i++) {
				seriesData[n].add(seriesDataList.get(i));
				n++;
				if (n == length) {
					n = 0;
				}
			}
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		return null; // 返回值会被忽略，这里无论如何都返回null
	}

	/**
	 * 生成图根的方法，JFreeCharts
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
		// Computed here, before getChartXml runs, because the link attributes in the XML call
		// onLink followed by this suffix.
		jsId = chartId.substring("chartdiv".length()).replace('-', '_');
		
		try
		{
			// Sizes from calculate replace the passed ones, so calculate must have run first.
			width = chartWidth;
			height = chartHeight;
			// 引用js文件
			buf.append("<script type=\"text/javascript\" src=\"charts/FusionCharts.js\"></script>");		

			// DIV 用来显示Flash图表的标记
			buf.append("<div id='").append(chartId).append("' align='center'>无图表数据！</div>");
			
			// 创建图表的脚本
			buf.append("<script type='text/javascript'>(function(){");
				//加入点击处理
				buf.append("var xArray = new Array(");
				// Each name array gets a trailing empty entry, so xArray has one more element than
				// there are categories.
				for(int i=0; i<categories.size(); i++){
					buf.append("'").append(escapeJs(categories.get(i))).append("',");
				}
				buf.append("'');");
				
				buf.append("var yArray = new Array(");
				for(int i=0; i<seriesName.length; i++){
					buf.append("'").append(escapeJs(seriesName[i])).append("',");
				}
				buf.append("'');");
				
				// 加入XArray中的SendIDs
				if("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
				{
					buf.append("var xIdArray = new Array(");
					for(int i=0; i<listXaxisxID.size(); i++){
						buf.append("'").append(escapeJs(listXaxisxID.get(i))).append("'");
						if(i < listXaxisxID.size()-1) buf.append(",");
					}
					buf.append(");");
				}
				
				// 加入Yarray中的SendIDs
				if("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
				{
					
					buf.append("var yIdArray = new Array(");
					for(int i=0; i<listYaxisxID.size(); i++){
						buf.append("'").append(escapeJs(listYaxisxID.get(i))).append("'");
						if(i < listYaxisxID.size()-1) buf.append(",");
					}
					buf.append(");");
				}
				
			        buf.append("function onLink(xvalue,yvalue) {");
			        if(this.frameName != null) 
					{
						// A yvalue of -1 comes from the Sum line links and clears both the series
						// value and its ID; any other yvalue is a series index and is replaced by
						// the series name.
						buf.append("var yId=").append("2".equals(strSentIdParams) || "3".equals(strSentIdParams) ? "yIdArray[yvalue]" : "''").append("; ytempvalue=yArray[yvalue]; if(yvalue == -1){yvalue = '';yId='';} else {yvalue=ytempvalue;} ");
						buf.append(this.frameName).append("xvalue=\"+xArray[xvalue]+\";yvalue=\"+yvalue");
						if("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
						{
							// xvalue stays a 0-based category index, matching both xArray and
							// xIdArray, which have no leading entry.
							buf.append("+").append("\";xId=\"+xIdArray[xvalue]");
						}
						if("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
						{
							buf.append("+").append("\";yId=\"+yId");
						}
						buf.append(";");
					}
					buf.append("} ");
						
			//默认SWF文件所在路径为charts下
			buf.append("var chart = new FusionCharts('charts/MSColumnLine3D.swf', 'ChartId").append(jsId).append("', '").append(width).append("', '").append(height).append("', '0', '0');");

			// 加载数据
			buf.append("chart.setDataXML(\"").append(escapeJs(getChartXml())).append("\");");

			// 渲染图表到DIV标记
			buf.append("chart.render('").append(chartId).append("');");
						
			// 点击处理交给页面，不覆盖其他图表的
			buf.append("window.onLink").append(jsId).append(" = onLink;})();</script>");

		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
        return buf.toString();
	}
	
	/**
	 * 生成XML的方法，FusionChart
	 */
	private String getChartXml()
	{
		StringBuffer xml = new StringBuffer();
		
		//加入导出参数
		String strExportPath = "/sms/bioscenter/fcexporter/FCExporter.jsp";
		String exportFormats = "JPG=导出图片|JPEG=导出Excel|PNG=导出Word";

		// The title is XML-escaped here, and the whole XML is JS-escaped later in renderHtml;
		// showValue is "0" or "1".
		xml.append("<chart caption='").append(escapeXml(title)).append("' subCaption='' yAxisName='' divLineAlpha='30'  labelPadding ='8' yAxisValuesPadding ='8' showValues='").append(showValue).append("' rotateValues='1' valuePosition='auto' baseFontSize='12' exportEnabled='1' exportFormats='");
		xml.append(exportFormats).append("'  exportFileName='").append(escapeXml(title)).append("'  exportAtClient='0'  exportAction='download' exportHandler='").append(strExportPath).append("' >");
		
		// 轴线
		xml.append("<categories>");
			for(int i=0; i<categories.size(); i++){
				xml.append("<category label='").append(escapeXml(categories.get(i))).append("' />");
			}
		xml.append("</categories>");

		// 系列
		for(int i=0; i<seriesName.length; i++){
			xml.append("<dataset seriesName='").append(escapeXml(seriesName[i])).append("'>");
				for(int j=0; j<seriesData[i].size(); j++){
					// Series links pass the 0-based category index j and the series index i,
					// matching the xArray and yArray lookups in onLink.
					xml.append("<set value='").append(escapeXml(seriesData[i].get(j))).append("'");
					if(this.frameName != null){
						// 加入点击处理
						xml.append(" link='javascript:onLink").append(jsId).append("(").append(j).append(",").append(i).append(")'");
					}
					xml.append("/>");
				}
			xml.append("</dataset>");
		}
		// 合计折线
		xml.append("<dataset seriesName='Sum' renderAs='Line' >");
		for(int i=0; i<categories.size(); i++){
			double dblSum = 0;
			for(int j=0;j<seriesName.length;j++)
			{
				// Sums column i across every series by parsing each value's text, so values 3 and
				// 4.5 give 7.5; each series needs a parseable value at every category index, or
				// this throws and renderHtml catches it.
				dblSum = dblSum+Double.valueOf(seriesData[j].get(i).toString()).doubleValue();
			}
			xml.append("<set value='").append(dblSum).append("'");
			if(this.frameName != null){
				// 加入点击处理
				xml.append(" link='javascript:onLink").append(jsId).append("(").append(i).append(",-1)'");
			}
			xml.append("/>");
		}
		xml.append("</dataset>");
		xml.append("</chart>");
		return xml.toString();
	}
	/**
	 * 系列的颜色
	 */
	private String getSerialColor(int idx){
		// Nine fixed colors for indices 0 to 8, then the first color again.
		switch(idx){
			case 0: return "1D8BD1";
			case 1: return "F1683C";
			case 2: return "2AD62A";
			case 3: return "DBDC25";
			case 4: return "FDC12E";
			case 5: return "56B9F9";
			case 6: return "A66EDD";
			case 7: return "F6BD0F";
			case 8: return "87CEFA";
			default: return "1D8BD1";
		}
	}
	
	/**
	 * 获取图表的ID，主要用于FusionChart
	 */
	private String getChartId(){
		// A new id per call; renderHtml calls it once and reuses the result.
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
		// Entity-escapes the five XML special characters; null becomes the text null.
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
}
