/*
 * Turns the arguments of a report custom cell into bar chart data and renders it either as a
 * JFreeChart image through getImage or as a FusionCharts page fragment through renderHtml.
 * calculate must run first, since it fills the fields both render methods read, including the
 * display size, the click-link frame and the axis ID lists. The flat data list is split
 * round-robin into one list per series, and renderHtml copies names, values, categories and IDs
 * into a browser-side data array. The chart is first drawn with empty XML, and its real XML is
 * then built in the browser from that array, with clicks routed to a per-chart link handler.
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

public class BarChartCell implements CustomCell {

	// 用户传入的参数
	private String chartType; // 柱图的类型
	private String title; // 标题
	@SuppressWarnings("unchecked")
	private List categories; // 分类库
	private String xName;         //x轴名件
	private String yName;		 //y轴名称
	private String[] seriesName; // 系列名称数组
	private List[] seriesData; // Xml的数据
	/**
	 * Passed to JfreeChart only for the "guage" chart type.
	 */
	private Number guageNum; // 仪表盘图的数值
	
	//传递的frame的ID，link的值
	private String frameName = null;
	/**
	 * Prefix of the URL the click handler assigns to the frame; the xvalue, yvalue, xId and yId
	 * pairs are appended straight after it.
	 */
	private String linkTargetName;
    private String linkUrlParams;
    
    //宽度和高度
    private int chartWidth;
    private int chartHeight; 
    
    //是否显示图表上的数据值
    private String showValue="0";

    // 传递链接参数在什么位置
    // 1 只在x轴上
    // 2 只在y轴上
    // 3 x轴与y轴上都有。
    // 0 不需要
    private List listXaxisxID;
    private List listYaxisxID;
    /**
     * Holds "0" to "3" after calculate, and after the checks there only names an axis whose ID
     * list is present.
     */
    private String strSentIdParams = "0";

	/**
	 * 解析所有参数，转换成图表所需的参数。
	 * 用户传入的参数包括：
	 * 1. 图表类型
	 * 2. 图表标题
	 * 3. 名称列表
	 * 4. 数据列表
	 * 5. 图表显示尺寸
	 */
	@SuppressWarnings("unchecked")
	public Object calculate(Object[] args){
		// Arguments 0 to 8 are read unconditionally, so fewer than nine arguments end in an
		// ArrayIndexOutOfBoundsException; later arguments are optional.
		chartType = (String)args[0]; // custom函数的1号参数，选择图表类型
		
		title = (String)args[1]; // custom函数的2号参数，图表的标题

		
		// Axis names are fixed to a single space; only getImage passes them on.
		xName =" ";

		
		yName = " ";

		
		categories = (List)args[2]; // custom函数的3号参数，X列表（柱的名称），是一个List

		List listSeriesName = (List)args[3]; //custom函数的4号参数， 柱类别名称（系列图例名称），直接存List
		// Every series name must be a String, or toArray into a String array throws
		// ArrayStoreException.
		seriesName = (String[])listSeriesName.toArray(new String[0]);

		//custom函数的5号参数， 数据列表
		List seriesDataList = (List)args[4]; // 系列数据列表

		// The size arguments must be Integer objects; a null here throws NullPointerException on
		// intValue.
		chartWidth = ((Integer)args[5]).intValue(); //custom函数的6号参数， 图表显示的宽度
		
		chartHeight = ((Integer)args[6]).intValue(); //custom函数的7号参数， 图表显示的高度
		
		//custom函数的8号参数， Frame的id，为null说明没有配置
		if(args[7] != null){ 
		    frameName = (String)args[7];
		    if("".equals(frameName.trim())){
		        frameName = null;
		    }
		} 
		
		//custom函数的9号参数，链接分析模板的文件名
		linkTargetName = (String)args[8];

		// 图表扩展
		if (args.length >= 10)  //custom函数的10号参数，链接分析页面形参的表达式串
		     linkUrlParams = (String)args[9];
		//是否显示图表上的数据值
		if(args.length >= 11)
		{
			showValue = (String)args[10];
		}
        
		// Any value other than exactly "1", including null, becomes "0", so "true" or " 1" also
		// give "0".
		if (showValue == null || !("1").equals(showValue))
		{
			showValue="0";
		}
		// 新加参数
		// 1: 传递 X轴自已ID 
		// 2: 传递 Y轴自已ID
		// 3: X轴与Y轴自已ID都传递
		// 其他: 两个轴都不传递。
		if (args.length >= 12) 
		{
			strSentIdParams = (String) args[11];
			
			// Null or unknown modes fall back to "0".
			if(strSentIdParams == null || !("1".equals(strSentIdParams) || "2".equals(strSentIdParams)|| "3".equals(strSentIdParams)))
			{
				strSentIdParams = "0";
			}
			
			if (("1".equals(strSentIdParams)||"3".equals(strSentIdParams))&& args.length >= 13)
			{
				// A null ID argument leaves the list null, which the checks below turn into a
				// smaller mode.
				if (args[12] != null) 
				{
					if ((args[12]) instanceof String) 
					{
						listXaxisxID = new ArrayList();
						listXaxisxID.add(args[12]);
					} 
					else 
					{
						listXaxisxID = (List) args[12];
					}
				}
			}
			
			if (("2".equals(strSentIdParams)||"3".equals(strSentIdParams)) && args.length >= 14) 
			{
				if (args[13] != null) 
				{
					if ((args[13]) instanceof String) 
					{
						listYaxisxID = new ArrayList();
						listYaxisxID.add(args[13]);
					}
					else 
					{
						listYaxisxID = (List) args[13];
					}
				}
			}

			// 没有给出ID列表的轴不传递ID
			if (listXaxisxID == null && ("1".equals(strSentIdParams) || "3".equals(strSentIdParams)))
			{
				// Drops the X part of the mode when no X IDs were given: "3" becomes "2" and "1"
				// becomes "0"; the next check can then drop the Y part, so "3" with neither list
				// ends as "0".
				strSentIdParams = "3".equals(strSentIdParams) ? "2" : "0";
			}
			if (listYaxisxID == null && ("2".equals(strSentIdParams) || "3".equals(strSentIdParams)))
			{
				strSentIdParams = "3".equals(strSentIdParams) ? "1" : "0";
			}
		}
        
		// 构造数据结构 seriesData // 全部的系列
		int length = seriesName.length;
		// One list per series; with no series names the loop below throws on the first value, so a
		// non-empty data list needs at least one name.
		seriesData = new List[length];
		for (int i = 0; i < seriesData.length; i++) {
			seriesData[i] = new ArrayList();
		}

		// Values are dealt out round-robin, value i going to series i mod the series count: with
		// two series and values [a, b, c, d], series 0 gets [a, c] and series 1 gets [b, d], so
		// the list is read category by category, one value per series.
		int n = 0;
		for (int i = 0; i < seriesDataList.size(); i++) {
			seriesData[n].add(seriesDataList.get(i));
			n++;
			if (n == length) {
				n = 0;
			}
		}

		return null; // 返回值会被忽略，这里无论如何都返回null
	}

	/**
	 * 生成图根的方法，JFreeCharts
	 * 参数解释：width=图片宽，height=图片高
	 */
	public byte[] getImage(int width, int height) {
		// Only "bar" and "guage" get an option array, and any other type passes null options to
		// JfreeChart.build; the bar array holds title, axis names, categories, series names and
		// series data in that order.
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
		// Strips the "chartdiv" prefix and turns hyphens into underscores so the suffix can end a
		// JS identifier; for example "chartdiv_ab-12" gives "_ab_12", used in onLink_ab_12 and
		// myChartId_ab_12.
		String jsId = chartId.substring("chartdiv".length()).replace('-', '_'); // 同一页面上多个图表的JS名称后缀
		
		//加入导出参数
		String strExportPath = "/sms/bioscenter/fcexporter/FCExporter.jsp";
		String exportFormats = "JPG=导出图片|JPEG=导出Excel|PNG=导出Word";

		// The passed width and height are replaced by the sizes from calculate, so calculate must
		// have run first.
		width = chartWidth;
		height = chartHeight;
		// 引用js文件
		buf.append("<script type=\"text/javascript\" src=\"charts/FusionCharts.js\"></script>");		

		// Everything up to the closing })() runs in its own function scope, so the data array and
		// helpers of several charts on one page stay apart; only the names set on window at the
		// end are shared.
		buf.append("<script type=\"text/javascript\" >(function(){");
				
		//加入点击处理
					buf.append("function onLink(dept,jixing) {");
					// Without a frame the handler body stays empty and no set element gets a link.
					if(this.frameName != null) 
					{
						// dept is the 1-based category position from the set links, which matches
						// the leading empty entry of the category row; jixing is the 0-based
						// series index, so data[jixing][0] is the series name.
						buf.append("var xvalue=data[").append(this.seriesName.length).append("][dept];");
						buf.append("var yvalue=data[jixing][0];");
						
				        if("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
				        {
				        	 // The X ID row also starts with an empty entry, so it is indexed by
				        	 // the same 1-based dept.
				        	 buf.append("var xId=data[").append(this.seriesName.length + 1).append("][dept];");
				        }
				        else
				        {
				        	buf.append("var xId= '';");
				        }
						if("2".equals(strSentIdParams)) 
						{
							// The Y ID row has no leading entry and is indexed by series index; it
							// sits right after the category row in mode "2" and after the X ID row
							// in mode "3".
							buf.append("var yId=data[").append(this.seriesName.length + 1).append("][jixing];");
						}
						else if("3".equals(strSentIdParams))
						{
							buf.append("var yId=data[").append(this.seriesName.length + 2).append("][jixing];");	
						}
						else 
						{
							buf.append("var yId= '';");
						}
						// Sets the src of the named frame in the parent document; with target
						// "page?", category "East" and series "Sales" the URL becomes
						// "page?xvalue=East;yvalue=Sales;xId=...;yId=...".
						buf.append("window.parent.document.getElementById(\"").append(escapeJs(this.frameName)).append("\").src=\"").append(escapeJs(this.linkTargetName)).append("xvalue=\"+xvalue+\";yvalue=\"+yvalue+").append("\";xId=\"+xId+\";yId=\"+yId");
						if (this.linkUrlParams != null && !"".equals(this.linkUrlParams))
						{
							// The extra parameter expression is added as a literal zvalue pair
							// only when it is non-empty.
							buf.append("+").append("\";zvalue=").append(escapeJs(this.linkUrlParams)).append("\"");
						}
						buf.append(";");
					}
					buf.append("}");
                   
					//构造数据结构
					buf.append(" var data = new Array();");
					// Row i holds the series name at index 0 followed by that series' values, so
					// values start at index 1.
					for(int i=0; i<seriesName.length; i++){
						buf.append("data[" + i + "] = new Array(\"" + escapeJs(seriesName[i]) + "\",");
						for(int j=0; j<seriesData[i].size(); j++){
						    Double douNumber = new Double(seriesData[i].get(j).toString());
						    // Zero values are written as an empty string, leaving their set value
						    // empty; others print in Double form, so 5 becomes 5.0, and text that
						    // is not a number throws NumberFormatException.
						    if(0.0 == douNumber.doubleValue()){
						        buf.append("''");
						    }else{
						        buf.append(douNumber);
						    }
							if(j < seriesData[i].size()-1) buf.append(",");
						}//for(2)
						buf.append(");");
					}//for(1)
					
					// The category row sits at index seriesName.length, right after the series
					// rows, with an empty first entry so categories line up with value indices 1
					// and up.
					buf.append("data[" + seriesName.length+ "] = new Array(\"\",");
					for(int i=0; i<categories.size(); i++){
						buf.append("'").append(escapeJs(categories.get(i))).append("'");
						if(i < categories.size()-1) buf.append(",");
					}
					buf.append(");");
					// 加入XArray中的SendIDs
					if("1".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
					{
						buf.append("data[" + (seriesName.length + 1) + "] = new Array(\"\",");
						// calculate keeps mode "1" or "3" only when the X list is non-null, so
						// this loop has a list to read.
						for(int i=0; i<listXaxisxID.size(); i++){
							buf.append("'").append(escapeJs(listXaxisxID.get(i))).append("'");
							if(i < listXaxisxID.size()-1) buf.append(",");
						}
						buf.append(");");
					}
					// 加入Yarray中的SendIDs
					if("2".equals(strSentIdParams) || "3".equals(strSentIdParams)) 
					{
						
						// Row index for Y IDs is one past the category row in mode "2" and two
						// past it in mode "3", where the X ID row comes first; it must stay in
						// step with the yId lookup in onLink.
						int intDataLength = 0;
						
						if ("2".equals(strSentIdParams))
						{
							intDataLength = seriesName.length + 1;
						}
						else if("3".equals(strSentIdParams))
						{
							intDataLength = seriesName.length + 2;
						}
						
						buf.append("data[" + intDataLength + "] = new Array(");
						for(int i=0; i<listYaxisxID.size(); i++){
							buf.append("'").append(escapeJs(listYaxisxID.get(i))).append("'");
							if(i < listYaxisxID.size()-1) buf.append(",");
						}
						buf.append(");");
					}
					
					buf.append("var chartLoaded = false;");
			        // FusionCharts calls FC_Rendered with the DOM id of each chart it finishes;
			        // only the call for this chart's id loads the real XML in place of the empty
			        // placeholder set below.
			        buf.append("function FC_Rendered(domId){");
			        buf.append("if (domId==\"myChartId").append(jsId).append("\"){");
			        buf.append("chartLoaded = true;");
			        buf.append(" var chartObj = getChartFromId(domId);");
			        buf.append("chartObj.setXMLData(generateXML(true));");
			        buf.append("}");
			        buf.append("return true;");
			        buf.append("}");

			        //定义生成XML数据结构的方法
			        buf.append("function generateXML(animate){");

			        //Declare variables  
			        buf.append("var strXML;");
			        
			        //Generate entire chart XML - string concatenated.   
			        // 加入showValues控制是否显示数值
			        buf.append("strXML = \"<chart caption='").append(escapeJs(escapeXml(title))).append("' formatNumberScale='0' numberPrefix='' baseFontSize='12' animation='\" + ((animate==true)?\"1\":\"0\") + \"' showValues='").append(showValue).append("' exportEnabled='1' exportFormats='");
			        buf.append(exportFormats).append("'  exportFileName='").append(escapeJs(escapeXml(title))).append("'  exportAtClient='0'  exportAction='download' exportHandler='").append(strExportPath).append("' >\";");
			        //Add categories at specified position as in specified order.        
			        buf.append("strXML = strXML + \"<categories>");
			        for(int i=0; i<categories.size(); i++){
					buf.append("<category name='");
			                buf.append(escapeJs(escapeXml(categories.get(i))));
			                buf.append("' />");
			        }
			        buf.append("</categories>\";");
			        //Add product wise data
			        for(int i=0; i<seriesName.length; i++){
			        	 buf.append(" strXML = strXML + getProductXML(").append(i).append(");"); 
			        }

			        //Close <chart> element  
			        buf.append(" strXML = strXML + \"</chart>\";");
			        buf.append("return strXML;");
			        buf.append("}");
			        
			        //生成当行数据的方法 
			        buf.append("function xmlAttr(s){return String(s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/'/g,'&apos;').replace(/\"/g,'&quot;');}");
			        buf.append("function getProductXML(productIndex){");
				    //Declare variables to store product XML
			        buf.append("var productXML;");
			        
			        //Generate dataset XML, concatenating the product type and sales price into XML.  
			        buf.append("productXML = \"<dataset seriesName='\" + xmlAttr(data[productIndex][0]) + \"' >\";");
			        //Iterate through the sales array for each product to generate XML.
			        buf.append("for (var i=1; i<=").append(this.categories.size()).append("; i++){\t\t\t\t");
						
			        buf.append("productXML = productXML + \"<set value='\" + data[productIndex][i] + \"'");
			        if(this.frameName != null){
						// The link calls the window-level handler by its suffixed name, passing
						// the 1-based category position and the 0-based series index.
						buf.append(" link='javascript:onLink").append(jsId).append("(\" + i + \",\"+ productIndex +\")'");
					}
			        buf.append("/>\";");
			        buf.append("}"); 
			        //Close dataset Element
					buf.append(" productXML = productXML + \"</dataset>\";");
			         //Return the XML for product
					buf.append("return productXML;");
			        buf.append("}");  
			        
			        
			        // 点击处理和渲染回调交给页面，不覆盖其他图表的
			        buf.append("window.onLink").append(jsId).append(" = onLink; var rendered = window.FC_Rendered;");
			        buf.append("window.FC_Rendered = function(domId){ FC_Rendered(domId); return rendered ? rendered(domId) : true; };");
			 buf.append("})();</script>");		
					
			 buf.append("<center>");
					
			 // The div with the generated id is the render target; its text shows until the chart
			 // replaces it.
			 buf.append("<div id=\"").append(chartId).append("\">FusionCharts</div>");

			 buf.append("</center>");
					
			 buf.append("<script type=\"text/javascript\">");
			
					//默认SWF文件所在路径为charts下
			 buf.append("var chart1 = new FusionCharts(\"charts/MSColumn3D.swf\", \"myChartId").append(jsId).append("\", \"").append(width).append("\", \"").append(height).append("\", \"0\", \"1\");");
					
			//可输入XMLURL加载相关数据文件，
					//例：chart.setDataURL("XXXX.xml"); 
					//如果使用XML内容的话，需要把原有转换好的XML先处理替换里面的"这个符号，否则会发生冲突
			 buf.append("chart1.setXMLData(\"<chart/>\");");
			
					//在ID为chartId的div中加载漂亮的图表
			 buf.append("chart1.render(\"").append(chartId).append("\");");
					
			 buf.append("</script>");

	        return buf.toString();
	}

	/**
	 * 获取图表的ID，主要用于FusionChart
	 */
	private String getChartId(){
		// Each call gives a new id, so renderHtml computes it once and reuses it for the div, the
		// render call and the JS suffix.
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
		// Replaces the five XML special characters with entities, so a<b becomes a&lt;b; null
		// turns into the text null.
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
