/*
 * Renders a stacked 3D column chart in FusionCharts with optional click-through. calculate reads
 * titles, categories, series names, a flat data list split round-robin into series, the chart
 * size, a frame script prefix, a value-display flag and an id mode with x and y id lists.
 * renderHtml writes JavaScript arrays of labels and ids plus an onLink handler, and getChartXml
 * attaches each point's link to that handler by category and series index. renderHtml sets jsId
 * before it calls getChartXml, and both read the fields that calculate fills.
 */
package bios.report.user.demo.cell;

import bios.report.engine.api.CustomCell;
import bios.report.user.demo.cell.jfreechart.JfreeChart;
import bios.report.user.demo.cell.util.UUID;

import java.util.ArrayList;
import java.util.List;

public class StackedColumn implements CustomCell{

	private String chartType;	//图形类型
	private String title;		//figure标题
	private String xName;		//X坐标轴名称
	private String yName;		//Y坐标轴名称
	private List categories;	
	private String[] seriesName;
	private List[] seriesData;
	private Number guageNum;
	/**
	 * Raw script text placed at the start of the onLink body; null or blank turns point links off.
	 */
	private String frameName = null;//鼠标点击时在另一个页面中显示的标签
	private String linkTargetName;	//Flash中的点连接
	private String linkUrlParams;	//种类和序列的参数
	
	private int chartWidth;			//图片宽度
	private int chartHeight;		//图片高度
	private String showValue = "0";	//是否显示数值
	
	private List listXaxisxID;		//x轴id
	private List listYaxisxID;		//y轴id
	private String strSentIdParams = "0";//发送id的情况(0无；1x轴；2y轴；3x轴和y轴)
	/**
	 * Set by renderHtml and read by getChartXml to name the per-chart onLink function.
	 */
	private String jsId;			//同一页面上多个图表的JS名称后缀

	public Object calculate(Object[] args ){
		
		chartType = (String) args[0];
		title = (String) args[1];
		xName = " ";
		yName = " ";
		categories = (List) args[2];
		seriesName = (String[]) ((List)args[3]).toArray(new String[0]);
		List dataList = (List)args[4];
		// Both sizes must be non-null Integers, or the cast or unboxing fails.
		chartWidth = ((Integer) args[5]).intValue();
		chartHeight = ((Integer) args[6]).intValue();
		// args[7] is read unconditionally, so every call needs at least eight arguments.
		if(args[7] != null)
		{
			frameName = (String)args[7];
			if("".equals(frameName.trim()))
			{
				frameName = null;
			}
		}
		if(args.length >=9)
		{
			// Only "1" survives the check below; with fewer than nine arguments the field keeps
			// its previous value.
			showValue = (String)args[8];
		}
		
		if(showValue == null || !("1".equals(showValue)))
		{
			showValue = "0";
		}
		
		if(args.length >=10)
		{
			strSentIdParams = (String)args[9];
			// && binds tighter than ||, so this reads as null, or not "1", "2" or "3", and all of
			// those become "0".
			if(strSentIdParams == null || !"1".equals(strSentIdParams) && !"2".equals(strSentIdParams) && !"3".equals(strSentIdParams))
			{
				strSentIdParams = "0";
			}
			
			if(("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) && args.length >= 11 && args[10] != null)
			{
				// A single String id is wrapped into a one-element list.
				if(args[10] instanceof String)
				{
					listXaxisxID = new ArrayList();
					listXaxisxID.add(args[10]);
				}
				else
				{
					listXaxisxID = (List) args[10];
				}
			}
			
			if(("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) && args.length >= 12 && args[11] != null)
			{
				if(args[11] instanceof String)
				{
					listYaxisxID = new ArrayList();
					listYaxisxID.add(args[11]);
				}
				else
				{
					listYaxisxID = (List) args[11];
				}
			}
			// An axis whose id list is missing sends no ids.
			if(listXaxisxID == null && ("1".equals(strSentIdParams) || "3".equals(strSentIdParams)))
			{
				// Mode 3 with both lists missing drops to "2" here and then to "0" in the next
				// check.
				strSentIdParams = "3".equals(strSentIdParams) ? "2" : "0";
			}
			if(listYaxisxID == null && ("2".equals(strSentIdParams) || "3".equals(strSentIdParams)))
			{
				strSentIdParams = "3".equals(strSentIdParams) ? "1" : "0";
			}
		}
		
		//重构数据
		seriesData = new List[seriesName.length];
		for(int i=0;i<seriesData.length;i++){
			seriesData[i] = new ArrayList();
		}
		
		// Round-robin: with 3 series and data [a..f], series 0 gets [a,d], 1 gets [b,e] and 2 gets
		// [c,f].
		int n = 0;
		for(int i=0;i<dataList.size();i++){
			seriesData[n].add(dataList.get(i));
			n++;
			if(n==seriesName.length){
				n = 0;
			}
		}
		return null;
	}
	
	public byte[] getImage(int width, int height) {

		Object[] options = null;
		if("bar".equals(chartType)){
			options = new Object[]{title,xName, yName, categories, seriesName, seriesData};
		}//单项指标仪表盘
		else if("guage".equals(chartType)){
			options = new Object[]{title, guageNum};
		}
		return JfreeChart.build(width, height, chartType, options);
	}

	public String renderHtml(int width, int height) {
		StringBuffer buf = new StringBuffer();
		String chartId = getChartId();
		// Computed before getChartXml runs below, because the point links embed this suffix.
		jsId = chartId.substring("chartdiv".length()).replace('-', '_');
		// The size from calculate replaces the caller's arguments.
		width = chartWidth;
		height = chartHeight;

		buf.append("<script type=\"text/javascript\" src=\"charts/FusionCharts.js\"></script>");
		buf.append("<div id='"+chartId+"' align='center'>无图表数据！</div>");
		buf.append("<script type='text/javascript'>(function(){");
		
		//设置坐标轴上的值
		buf.append("var xArray = new Array(");
		
		for(int i=0;i<categories.size();i++){
			buf.append("'"+escapeJs(categories.get(i))+"',");
		}
		// Every entry is written with a trailing comma, so an extra '' closes the list; it does
		// not shift any index.
		buf.append("'');");
		
		buf.append("var yArray = new Array(");
		for(int i=0;i< seriesName.length;i++){
			buf.append("'" + escapeJs(seriesName[i]) + "',");
		}
		buf.append("'');");
		
		if("1".equals(strSentIdParams) || "3".equals(strSentIdParams))
		{
			buf.append("var xIdArray = new Array(");
			// calculate keeps modes 1 and 3 only when the x id list was supplied.
			for(int i=0;i<listXaxisxID.size();i++){
				buf.append("'"+escapeJs(listXaxisxID.get(i))+"'");
				if(i<listXaxisxID.size()-1)
				{
					buf.append(",");
				}
			}
			buf.append(");");
		}
		
		if("2".equals(strSentIdParams) || "3".equals(strSentIdParams))
		{
			buf.append("var yIdArray = new Array(");
			// calculate keeps modes 2 and 3 only when the y id list was supplied.
			for(int i=0;i<listYaxisxID.size();i++){
				buf.append("'"+escapeJs(listYaxisxID.get(i))+"'");
				if(i<listYaxisxID.size()-1)
				{
					buf.append(",");
				}
			}
			buf.append(");");
		}
		
		
		buf.append("function onLink(xvalue,yvalue) {");
		
		if(frameName != null)
		{
			// The frame text must end inside an open double-quoted string, which the appended text
			// closes: a frame of top.location.href="r.jsp? yields
			// top.location.href="r.jsp?xvalue="+xArray[xvalue]+";yvalue="+yArray[yvalue];.
			buf.append(frameName +"xvalue=\"+xArray[xvalue]+\";yvalue=\"+yArray[yvalue]");
			if("1".equals(strSentIdParams) || "3".equals(strSentIdParams))
			{
				buf.append("+\";xId=\"+xIdArray[xvalue]");
			}
			if("2".equals(strSentIdParams) || "3".equals(strSentIdParams))
			{
				buf.append("+\";yId=\"+yIdArray[yvalue]");
			}
			buf.append(";");
		}
		
		buf.append("} ");

		buf.append("var chart = new FusionCharts('charts/StackedColumn3D.swf', 'ChartId"+jsId+"', '"+width+"', '"+height+"', '0', '0');");
		buf.append("chart.setDataXML(\""+escapeJs(getChartXml())+"\");");
		buf.append("chart.render('"+chartId+"');");
		// Each chart's click handler is put on the page under its own name.
		buf.append("window.onLink"+jsId+" = onLink;})();</script>");

		return buf.toString();
	}
	
	private String getChartXml(){
		StringBuffer xml = new StringBuffer();
		String strExportPath = "/sms/bioscenter/fcexporter/FCExporter.jsp";
		String exportFormats = "JPG=导出图片|JPEG=导出Excel|PNG=导出Word";

		xml.append("<chart caption='"+ escapeXml(title) +
				"' baseFontSize='12' showValues='"+showValue+"' plotFillAlpha='95'" +
						" formatNumberScale='0' exportEnabled='1' exportFormats='");
		
		xml.append(exportFormats);
		xml.append("'  exportFileName='"+escapeXml(title)+"'  exportAtClient='0'  exportAction='download' exportHandler='"+strExportPath+"' >");
		
		xml.append("<categories>");
		for(int i=0;i<categories.size();i++){
			xml.append("<category label='" + escapeXml(categories.get(i)) + "' />");	
		}
		xml.append("</categories>");
		
		for(int i=0;i<seriesName.length;i++){
			xml.append("<dataset seriesName='"+escapeXml(seriesName[i])+"'>");
			for(int j=0;j<seriesData[i].size();j++){
				xml.append("<set value='"+escapeXml(seriesData[i].get(j))+"'");
				if(frameName != null)
				{
					// Passes j, the category index, and i, the series index, matching
					// onLink(xvalue,yvalue), which indexes xArray and yArray.
					xml.append(" link='javascript:onLink"+jsId+"("+ j +"," + i + ")'");
				}
				xml.append("/>");	
			}
			xml.append("</dataset>");
		}

		xml.append("</chart>"); 
		
		return xml.toString();
	}
	
	private String getChartId(){
		
		return new StringBuffer("chartdiv_").append(UUID.randomUUID().toString()).toString();
    }

	/**
	 * Values go into single-quoted XML attributes.
	 */
	private static String escapeXml(Object value){
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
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

	private static String escapeJs(Object value){
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029){
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for(int k=hex.length();k<4;k++){
					out.append('0');
				}
				out.append(hex);
			}else{
				out.append(c);
			}
		}
		return out.toString();
	}
}
