/*
 * Builds chart markup for a report cell. calculate reads the argument array by chart type (bar,
 * line, guage, hlgauge, pie) and stores it in fields, regrouping flat data and link lists into
 * per-series lists. renderHtml then emits a FusionCharts script block whose data XML comes from
 * getChartXml, which hands the two gauge kinds to their own builders; getImage instead passes a
 * subset to JfreeChart.build. Both read only the shared fields, so calculate must run first, and
 * the fields keep their values between calls. Single values go through escapeXml for single-quoted
 * XML attributes, and the finished XML goes through escapeJs for the JavaScript string literal.
 */
package bios.report.user.demo.cell;

import bios.report.engine.api.CustomCell;
import bios.report.user.demo.cell.jfreechart.JfreeChart;
import bios.report.user.demo.cell.util.UUID;

import java.util.ArrayList;
import java.util.List;

public class MyChartCell2 implements CustomCell{

	private String chartType;
	private String title;
	private String xName;
	private String yName;
	/**
	 * Holds category labels for bar, line and pie, but for both gauge types it holds the whole
	 * positional parameter list read by index.
	 */
	private List categories;
	private String[] seriesName;
	private List[] seriesData;
	/**
	 * Per-series link lists parallel to seriesData; they stay empty when args[7] is null.
	 */
	private List[] seriesLink;
	private Number guageNum;
	/**
	 * Pie-only sizes that replace the width and height passed to renderHtml; an argument that is
	 * neither String nor Integer leaves the previous value, 0 on a new instance.
	 */
	private int intWidth = 0;
	private int intHeight = 0;

	public Object calculate(Object[] args ){

		chartType = (String) args[0];
		title = (String) args[1];
		if("bar".equals(chartType) || "line".equals(chartType)){
		    //保存数据
			xName = (String) args[2];
			yName = (String) args[3];
			categories = (List) args[4];
			// The length of this array fixes the number of series; a non-String element makes
			// toArray throw ArrayStoreException.
			seriesName = (String[]) ((List)args[5]).toArray(new String[0]);
			List dataList = (List)args[6];
			List linkList = (List)args[7];
			// Unboxing a null args[8] throws NullPointerException, so bar and line calls must
			// supply it.
			boolean isRowCategory = (Boolean)args[8];
			
			//重构数据
			seriesData = new List[seriesName.length];
			for(int i=0;i<seriesData.length;i++){
				seriesData[i] = new ArrayList();
			}
			
			seriesLink = new List[seriesName.length];
			for(int i=0;i<seriesLink.length;i++){
				seriesLink[i] = new ArrayList();
			}
			
			// Round-robin: with 2 series and data [a,b,c,d], series 0 gets [a,c] and series 1 gets
			// [b,d].
			if(isRowCategory){//按照行排列，序列分组
				int n = 0;
				for(int i=0;i<dataList.size();i++){
					seriesData[n].add(dataList.get(i));
					n++;
					if(n==seriesName.length){
						n = 0;
					}
				}
			}else{//按照列排列，序列分组
				// Consecutive blocks of categories.size(): with 3 categories and data [a..f],
				// series 0 gets [a,b,c] and series 1 gets [d,e,f]; i only advances in the inner
				// loop, so categories must be non-empty and the data must fill whole blocks.
				int n = 0;
				for(int i=0;i<dataList.size();){
					for(int j=0;j<categories.size();j++){
						seriesData[n].add(dataList.get(i));
						i++;
					}
					n++;
				}
			}
			//链接数重组
			if(linkList!=null){
				// Links are regrouped exactly like the data, so seriesLink[i].get(j) pairs with
				// seriesData[i].get(j).
				if(isRowCategory){//按照行排列，序列分组
					int n = 0;
					for(int i=0;i<linkList.size();i++){
						seriesLink[n].add(linkList.get(i));
						n++;
						if(n==seriesName.length){
							n = 0;
						}
					}
				}else{
					int n = 0;
					for(int i=0;i<linkList.size();){
						for(int j=0;j<categories.size();j++){
							seriesLink[n].add(linkList.get(i));
							i++;
						}
						n++;
					}
				}
			}
		}//单项指标仪表盘
		else if("guage".equals(chartType)){
			//列表参数:[0]最大值;[1]中间点1;[2]中间点2;[3]指标值;[4]规划值;{[5]宽度;[6]长度}
			categories = (List) args[2];
			// Parses the string form of entry 3, so any element whose text is a number works;
			// other text throws NumberFormatException.
			guageNum = Double.valueOf(String.valueOf(categories.get(3)));
		}//合理区间仪表盘
		else if("hlgauge".equals(chartType)){
			//列表参数:[0]最大值;[1]实际值;[2]规划值;{[3]宽度;[4]长度}
			categories = (List) args[2];
		}
		else if ("pie".equals(chartType)) {
		    // Pie has no axes, so the names are blanked for the shared graph header.
		    xName = "";
			yName = "";
			
			//直接保存指标
		    if(args[2] instanceof String)
		    {
		        // Non-numeric text throws NumberFormatException here and for the height below.
		        intWidth = Integer.valueOf((String) args[2]);
		    }
		    else if(args[2] instanceof Integer)
		    {
		        intWidth = ((Integer) args[2]).intValue();
		    }
		    
		    if(args[3] instanceof String)
		    {
		        intHeight = Integer.valueOf((String) args[3]);
		    }
		    else if(args[3] instanceof Integer)
		    {
		        intHeight = ((Integer) args[3]).intValue();
		    }
		    
			categories = (List) args[4];
		    
		    List dataList = new ArrayList();
			dataList.add(args[5]);
			
			// Wraps args[5] as the only series so getChartXml can read seriesData[0]; args[5] must
			// be a List, or storing it into the List[] throws ArrayStoreException.
			seriesData = (List[])dataList.toArray(new List[0]);
		}
		
		return null;
	}
	
	public byte[] getImage(int width, int height) {

		// Only bar and guage build options; every other type passes null options to
		// JfreeChart.build.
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
		
		// Fallback for unmatched types; pie then takes its size from calculate, and the gauges
		// take theirs from categories entries 5/6 or 3/4.
		String swf = "FCF_Pie3D.swf";
		if("pie".equals(chartType)){
		    swf = "Pie3D.swf";
		    width = intWidth;
		    height = intHeight;
		}
		if("bar".equals(chartType)){
			swf = "MSColumn3D.swf";
		}
		else if ("line".equals(chartType)){
			swf = "MSLine.swf";
		}
		else if ("guage".equals(chartType)){
			swf = "AngularGauge.swf";
			width = Integer.valueOf(String.valueOf(categories.get(5))).intValue();
			height = Integer.valueOf(String.valueOf(categories.get(6))).intValue();
		}
		else if ("hlgauge".equals(chartType)){
			swf = "HLinearGauge.swf";
			width = Integer.valueOf(String.valueOf(categories.get(3))).intValue();
			height = Integer.valueOf(String.valueOf(categories.get(4))).intValue();
		}
		buf.append("<script type=\"text/javascript\" src=\"charts/FusionCharts.js\"></script>");
		buf.append("<div id=\""+chartId+"\" align=\"center\">无图表数据！</div>");
		buf.append("<script type=\"text/javascript\">");
		// The script name reuses the id after "chartdiv" with '-' turned into '_': id
		// "chartdiv_ab-cd" gives "ChartId_ab_cd".
		buf.append("var chart = new FusionCharts(\"charts/"+swf+"\", \"ChartId"+chartId.substring("chartdiv".length()).replace('-', '_')+"\", \""+width+"\", \""+height+"\");");
		// escapeJs lets the XML sit inside a double-quoted JS literal, and its '<' cannot end the
		// enclosing script element.
		buf.append("chart.setDataXML(\""+escapeJs(getChartXml())+"\");");
		buf.append("chart.render(\""+chartId+"\")");
		buf.append("</script>");

		return buf.toString();
	}
	
	
	/**
	 * A fresh id on each call keeps two renders on one page in separate divs with separate chart
	 * names.
	 */
	private String getChartId(){
		return new StringBuffer("chartdiv_").append(UUID.randomUUID().toString()).toString();
    }

	/**
	 * Replaces the five XML special characters; the apostrophe matters because every attribute
	 * here is single-quoted, and null becomes the text "null".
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

	private String getChartXml(){
		StringBuffer xml = new StringBuffer();
		// This export handler path and format list go into every chart header below.
		String strExportPath = "/sms/bioscenter/fcexporter/FCExporter.jsp";
		String exportFormats = "JPG=导出图片|JPEG=导出Excel|PNG=导出Word";
		//指标仪表盘
		if("guage".equals(chartType)){
			xml = getGuageChartXml(xml,strExportPath,exportFormats);
		}//合理区间仪表盘
		else if("hlgauge".equals(chartType)){
			xml = getHlgaugeChartXml(xml,strExportPath,exportFormats);
		}
		else {
			if ("pie".equals(chartType)){
			    xml.append("<graph unescapeLinks='0' showNames='1' bgColor='99CCFF,FFFFFF' bgAlpha='40,100' baseFontSize='12' caption='"+escapeXml(title)+"' formatNumberScale='0' ");
			    xml.append("xaxisname='"+escapeXml(xName)+"' ");
			    xml.append("yaxisname='"+escapeXml(yName)+"' exportEnabled='1' exportFormats='");
			    xml.append(exportFormats);
			    xml.append("'  exportFileName='"+escapeXml(title)+"'  exportAtClient='0'  exportAction='download' exportHandler='"+strExportPath+"' >");
			    // One set per category, taking its value from seriesData[0] at the same index, so
			    // the pie series needs at least categories.size() values.
			    for(int i=0;i<categories.size();i++){
					xml.append("<set name='"+escapeXml(categories.get(i))+"' value='"+escapeXml(seriesData[0].get(i)));
					xml.append("' />");
				}
			}
			else if ("bar".equals(chartType) || "line".equals(chartType)){
				  xml.append("<graph unescapeLinks='0' showNames='1' showValues='0' bgColor='99CCFF,FFFFFF' bgAlpha='40,100' baseFontSize='12' caption='"+escapeXml(title)+"' formatNumberScale='0' ");
				  xml.append("xaxisname='"+escapeXml(xName)+"' ");
				  xml.append("yaxisname='"+escapeXml(yName)+"' exportEnabled='1' exportFormats='");
				  xml.append(exportFormats);
				  xml.append("'  exportFileName='"+escapeXml(title)+"'  exportAtClient='0'  exportAction='download' exportHandler='"+strExportPath+"' >");
				xml.append("<categories>");
				for(int i=0;i<categories.size();i++){
					xml.append("<category name='"+escapeXml(categories.get(i))+"' />");
				}
				xml.append("</categories>");
				
				for(int i=0;i<seriesName.length;i++){
					xml.append("<dataset seriesName='"+escapeXml(seriesName[i])+"' parentYAxis='S'>");
					for(int j=0;j<seriesData[i].size();j++){
					    // Each value must parse as a number, or NumberFormatException aborts the
					    // render.
					    Double douNumber = new Double(seriesData[i].get(j).toString());
					    if(0.0 == douNumber.doubleValue())
					    {
					    	//当数值为0时，不显示0值
					    	xml.append("<set value='' link='' />");
					    }
					    else
					    {
					    	//当关联有四个表格时，链接可能是单值也可能是链接列表
							xml.append("<set value='"+escapeXml(seriesData[i].get(j))+"'");
							
							Object links = seriesLink[i];
							
							//字符串
							if(links instanceof String){
								if(links!=null&&!"".equals(links)){
									xml.append(" link='"+escapeXml(links)+"'");
								}
							}
							//列表
							else if(links instanceof List){
								List l = (List)links;
								// Uses the link at the point's own index, or the first link when
								// the list is shorter: with 3 links, point 5 gets link 0; an empty
								// list adds no link.
								if(l.size()>j){
									xml.append(" link='"+escapeXml(l.get(j))+"'");
								}else if(l.size()>0){
									xml.append(" link='"+escapeXml(l.get(0))+"'");
								}
							}
							xml.append(" />");
					    }
						
					}
					xml.append("</dataset>");
				}
			}
			xml.append("</graph>"); 
		}
				
		return xml.toString();
	}
	
	//单色
	private String getSerialColor(int idx){
		// Maps a series index to one of six colour codes; any other index, including a negative
		// one, gets the first.
		switch(idx){
			case 0:{return "1D8BD1";}
			case 1:{return "F1683C";}
			case 2:{return "2AD62A";}
			case 3:{return "DBDC25";}
			case 4:{return "FDC12E";}
			case 5:{return "56B9F9";}
			default: {return "1D8BD1";}
		}
	}
	//指标仪表盘
	private StringBuffer getGuageChartXml(StringBuffer xml,String strExportPath,String exportFormats){

		// Entries 5 and 6 size the background rectangle drawn from (5,5); renderHtml uses the same
		// entries for the chart size.
		int width = Integer.valueOf(String.valueOf(categories.get(5))).intValue();
		int height = Integer.valueOf(String.valueOf(categories.get(6))).intValue();

		xml.append("<chart bgAlpha='0' bgColor='FFFFFF' lowerLimit='0' upperLimit='"+escapeXml(categories.get(0))+"' numberSuffix='' showBorder='0' " +
				   "basefontColor='313737' chartTopMargin='25' chartBottomMargin='25' chartLeftMargin='25' chartRightMargin='25' toolTipBgColor='B2CDDF' " +
				   "gaugeFillMix='{dark-10},FFFFFF,{dark-10}' gaugeFillRatio='3' baseFontSize='12' exportEnabled='1' exportFormats='");
		xml.append(exportFormats);
		xml.append("'  exportFileName='"+escapeXml(title)+"'  exportAtClient='0'  exportAction='download' exportHandler='"+strExportPath+"' >");
		xml.append("<colorRange>");
		// Three bands run 0 to [1], [1] to [2] and [2] to [0]: with max 100 and points 40 and 70
		// they cover 0–40, 40–70 and 70–100.
		xml.append("<color minValue='0' maxValue='"+escapeXml(categories.get(1))+"' code='FF654F'/>");
		xml.append("<color minValue='"+escapeXml(categories.get(1))+"' maxValue='"+escapeXml(categories.get(2))+"' code='F6BD0F'/>");
		xml.append("<color minValue='"+escapeXml(categories.get(2))+"' maxValue='"+escapeXml(categories.get(0))+"' code='8BBA00'/>");
		xml.append("</colorRange>");
		// The dial shows entry 3, and the dashed trend point marks the planned value in entry 4.
		xml.append("<dials><dial value='"+escapeXml(categories.get(3))+"' rearExtension='13'/></dials>");
		xml.append("<trendpoints>");
		xml.append("<point value='"+escapeXml(categories.get(4))+"' displayValue='规划值' fontcolor='FF4400'  useMarker='1'" +
			    " dashed='1' dashLen='3' dashGap='3' valueInside='1' />");
		xml.append("</trendpoints>");
		
		xml.append("<annotations>");
		xml.append("<annotationGroup id='Grp1' showBelow='1' >");
		xml.append("<annotation type='rectangle' x='5' y='5' toX='"+width+"' toY='"+height+"' " +
				   "radius='10' color='D8DCD3,BBC0B5' showBorder='0' />");
		xml.append("</annotationGroup>");
		xml.append("</annotations>");
		xml.append("<styles>");
		xml.append("<definition>");
		xml.append("<style name='RectShadow' type='shadow' strength='3'/>");
		xml.append("</definition>");
		// The shadow style applies to group Grp1, which is the background rectangle.
		xml.append("<application><apply toObject='Grp1' styles='RectShadow' /></application>");
		xml.append("</styles>");
			
		xml.append("</chart>");
		
		return xml;
	}
	
	//合理区间仪表盘
	private StringBuffer getHlgaugeChartXml(StringBuffer xml,String strExportPath,String exportFormats){
		
		// Here the size comes from entries 3 and 4, and the rectangle starts at (7,7).
		int width = Integer.valueOf(String.valueOf(categories.get(3))).intValue();
		int height = Integer.valueOf(String.valueOf(categories.get(4))).intValue();
		
		xml.append("<Chart bgColor='FFFFFF' bgAlpha='0' showBorder='0' upperLimit='"+escapeXml(categories.get(0))+"' lowerLimit='0' numberSuffix='' " +
				   "gaugeRoundRadius='5' ticksBelowGauge='1' placeValuesInside='0' showGaugeLabels='0' " +
				   "valueAbovePointer='1' pointerOnTop='1' pointerRadius='6' chartTopMargin='12' chartBottomMargin='15' " +
				   "chartLeftMargin='15' chartRightMargin='30' majorTMColor='666666' baseFontSize='12' " +
				   "exportEnabled='1' exportFormats='");
		xml.append(exportFormats);
		xml.append("'  exportFileName='"+escapeXml(title)+"'  exportAtClient='0'  exportAction='download' exportHandler='"+strExportPath+"' >");
		xml.append("<colorRange>");
		// One colour band fixed at 0–100, whatever upperLimit entry 0 sets.
		xml.append("<color minValue='0' maxValue='100' code='F6BD0F' />");
		xml.append("</colorRange>");
		// Entry 1 is the pointer value and entry 2 the planned-value trend point.
		xml.append("<value>"+escapeXml(categories.get(1))+"</value>" );
		xml.append("<trendpoints><point value='"+escapeXml(categories.get(2))+"' displayValue='规划值' dashed='1' dashLen='2' dashGap='4' color='FFFFFF' thickness='2'/></trendpoints>");
		
		xml.append("<annotations>");
		xml.append("<annotationGroup id='Grp1' showBelow='1'>");
		xml.append("<annotation type='rectangle' x='7' y='7' toX='"+width+"' toY='"+height+"' radius='10' fillColor='C4D5DC, A3A5A4' fillAngle='180' />");
		xml.append("</annotationGroup>");
		xml.append("</annotations>");
		
		xml.append("<styles>");
		xml.append("<definition>");
		xml.append("<style name='valueFont' type='Font' bgColor='333333' size='10' color='FFFFFF'/>");
		xml.append("</definition>");
		xml.append("<application>");
		xml.append("<apply toObject='VALUE' styles='valueFont'/>");
	    xml.append("</application>");
		xml.append("</styles>");
    	xml.append("</Chart>");
    	
		return xml;
	}

	
}
